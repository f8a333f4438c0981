/*
 * Blocks or warns on quit bills whose person already has personnel change business in progress.
 * One batch call to the quit-apply validation service returns a result per person id. Each result
 * maps a status to a description of the business in progress. An error status adds an error to the
 * bill. A warning status adds a warning, unless the application is employee-initiated.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.PerChgStatusEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;

public class PerChgValidator extends AbstractQuitLayeringBaseValidator{
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("applytype");
        fields.add("name");
        fields.add("person");
        fields.add("employee");
        fields.add("depemp");
        fields.add("cmpemp");
        fields.add("affaction");
        return fields;
    }

    @Override
    public void validate() {
        //常规校验
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        DynamicObject[] quitBills = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        //人事变动业务流程校验
        Map<Long, Map<String, String>> perchgValidateMap = IQuitApplyValidateService.getInstance().newPerchgValidate(quitBills);
        // check rule result
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject quitApply = dataEntity.getDataEntity();
            Long personId = quitApply.getLong("person.id");
            String applyType = quitApply.getString("applytype");
            Map<String, String> perchgValidate = perchgValidateMap.get(personId);
            // The error and warning checks run independently, so one bill can receive both.
            if (perchgValidate.containsKey(PerChgStatusEnum.ERROR.getStatus())) {
                // {0} is the bill's name value and {1} is the description stored under the error
                // status key.
                this.addErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("“{0}”已有进行中的{1}，不可发起离职。","PerChgValidator_0","hr-htm-opplugin"),
                        dataEntity.getValue("name"), perchgValidate.get(PerChgStatusEnum.ERROR.getStatus())));
            }
            // Employee-initiated applications never receive this warning. Other types get it with
            // the description stored under the warning status key.
            if (perchgValidate.containsKey(PerChgStatusEnum.WARNING.getStatus())
                    && !QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
                this.addWarningMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("“{0}”已有进行中的{1}，是否继续？","PerChgValidator_1","hr-htm-opplugin"),
                        dataEntity.getValue("name"), perchgValidate.get(PerChgStatusEnum.WARNING.getStatus())));
            }
        }
    }
}
