/*
 * Checks the labor contract end date of every bill through one batch call to the quit-apply
 * validation service. It reports each bill the service rejects, using the message the service
 * supplies.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;

public class ContractEndDateValidator extends AbstractQuitLayeringBaseValidator{
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("person");
        fields.add("contractenddate");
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
        //劳动合同结束日期校验
        Map<Long, Tuple<Boolean, String>> contractEnddateValMap = IQuitApplyValidateService.getInstance().contractEnddateValidate(quitBills);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long billId = dataEntity.getDataEntity().getLong("id");
            Tuple<Boolean, String> enddateValTuple = contractEnddateValMap.get(billId);
            // A bill that has no entry in the result map is treated as passing.
            if (enddateValTuple != null && !enddateValTuple.item1) {
                this.addErrorMessage(dataEntity, enddateValTuple.item2);
            }
        }
    }
}
