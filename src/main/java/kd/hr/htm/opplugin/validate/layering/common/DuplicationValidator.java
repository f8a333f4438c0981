/*
 * Stops a quit bill when its employee file already belongs to another quit bill. The existing
 * bills for all files in the batch are fetched in one query and indexed by file id. Each bill
 * under validation is then compared with that index by bill id. This way, saving or submitting the
 * same bill again does not conflict with itself. Every failure is reported as a fatal error.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;

public class DuplicationValidator extends AbstractQuitLayeringBaseValidator{
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("person");
        fields.add("ermanfile");
        return fields;
    }

    @Override
    public void validate() {
        //常规校验
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        List<Long> personIds = Arrays.stream(dataEntities)
                .map(item -> item.getDataEntity().getLong("person.id")).collect(Collectors.toList());
        List<Long> ermanfileIds = Arrays.stream(dataEntities)
                .map(item -> item.getDataEntity().getLong("ermanfile.id")).collect(Collectors.toList());
        //查询已存在的离职单据
        DynamicObject[] existBills = QuitApplyHelper.getInstance().getExistBillsNew(ermanfileIds);
        //档案id -> (单据id, 单据)
        Map<Long, Tuple<Long, DynamicObject>> existPersonMap = Maps.newHashMapWithExpectedSize(existBills.length);
        // If two existing bills share a file id, put keeps the later one, so the message names
        // only one of them.
        Arrays.stream(existBills).forEach(item -> existPersonMap.put(item.getLong("ermanfile.id"),
                Tuple.create(item.getLong("id"), item)));
        //获取存在于离职业务流程中的人员
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Long personId = dataEntity.getDataEntity().getLong("person.id");
            Long ermanfileId = dataEntity.getDataEntity().getLong("ermanfile.id");
            Long billId = dy.getLong("id");
            //已存在的单据不是当前单据时报错
            if (existPersonMap.get(ermanfileId) != null && !existPersonMap.get(ermanfileId).item1.equals(billId)) {
                DynamicObject existDy = existPersonMap.get(ermanfileId).item2;
                String msg;
                // Employee-initiated applications get a message naming the creator of the existing
                // bill. All other types get a message with the existing bill's name and bill
                // number.
                if (HRStringUtils.equals(QuitApplyTypeEnum.EMP.getName(), dataEntity.getDataEntity().getString("applytype"))) {
                    msg = MessageFormat.format(ResManager.loadKDString("您的离职申请提交失败，请联系“{0}”。","DuplicationValidator_0","hr-htm-opplugin"),
                            existDy.getString("creator.name"));
                } else {
                    msg = MessageFormat.format(ResManager.loadKDString("所选人员“{0}”已经存在于离职单据“{1}”中。","DuplicationValidator_1","hr-htm-opplugin"),
                            existDy.getString("name"), existDy.getString("billno"));
                }
                this.addFatalErrorMessage(dataEntity, msg);
            }
        }
    }
}
