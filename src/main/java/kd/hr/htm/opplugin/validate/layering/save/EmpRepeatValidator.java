/*
 * Rejects saving a quit registration for an employee who already appears on another quit bill. It
 * acts only when exactly one bill of the EMP apply type is being saved. It looks up any other bill
 * for the same file through QuitApplyHelper, passing this bill's own id. A match adds a fatal
 * error that quotes the other bill's number.
 */
package kd.hr.htm.opplugin.validate.layering.save;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 员工离职分层离职原单据数据保存单据校验
 *
 */
public class EmpRepeatValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Extends the parent's loaded field set so that applytype, person and ermanfile can be
        // read in validate.
        Set<String> fields = super.preparePropertys();
        fields.add("applytype");
        fields.add("person");
        fields.add("ermanfile");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
        //离职登记单
        ExtendedDataEntity extendedDataEntity = dataEntityList.get(0);
        // A batch of two or more bills, or a single bill whose applytype is not the EMP name,
        // passes without any lookup. Only the first entity is checked, and only when it is alone.
        if (dataEntityList.size() > 1 || !HRStringUtils.equals(QuitApplyTypeEnum.EMP.getName(), extendedDataEntity.getDataEntity().getString("applytype"))) {
            return;
        }
        DynamicObject dy = extendedDataEntity.getDataEntity();
        //考虑离职单重新提交，判断时需要排除自己判断，传入离职登记单id
        DynamicObject existDy = QuitApplyHelper.getInstance().getEmpBillNew(dy.getLong("ermanfile.id"), dy.getLong("id"));
        // A null result means no other bill exists for this file, so the save goes ahead.
        if (existDy != null) {
            addFatalErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("您已经存在离职单据（编号：%1$s）中。", "EmpRepeatValidator_0", "hr-htm-opplugin"), existDy.getString("billno")));
        }
    }
}
