/*
 * Checks the resignation data passed to the employee external interface. It requires
 * contractenddate and runs the labor-status check. Each failure adds a fatal error against the
 * entity.
 */
package kd.hr.htm.opplugin.validate;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.common.utils.DynamicObjectUtil;
import kd.hr.htm.opplugin.validate.helper.LaborStatusValidatorHelper;

/**
 * 员工对外接口的离职信息接口的必填校验
 */
public class EmpQuitInfoValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            quitInfoMustInputValidate(dataEntity);
        }
    }

    private void quitInfoMustInputValidate(ExtendedDataEntity dataEntity) {
        //设置必录项
        Set<String> mustInputFiledsSet = ImmutableSet.of("contractenddate");
        // item1 is false when a required field is empty, and item2 then holds the message to
        // report.
        Tuple<Boolean, String> validateTuple = DynamicObjectUtil.mustInputValidate(dataEntity.getDataEntity(), mustInputFiledsSet);
        if (!validateTuple.item1) {
            this.addFatalErrorMessage(dataEntity, validateTuple.item2);
        }

        //劳动关系校验
        String msg = LaborStatusValidatorHelper.validate(dataEntity.getDataEntity());
        // Both checks always run, so a single entity can receive two fatal errors.
        if (HRStringUtils.isNotEmpty(msg)) {
            this.addFatalErrorMessage(dataEntity, msg);
        }
    }
}
