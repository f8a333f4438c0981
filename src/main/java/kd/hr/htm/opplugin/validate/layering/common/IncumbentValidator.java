/*
 * Allows quit applications only for people whom the quit-apply validation service reports as
 * incumbent. It checks all persons of the batch in one call and adds a fatal error for each bill
 * that fails.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;

public class IncumbentValidator extends AbstractQuitLayeringBaseValidator{
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("person");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        List<Long> personIds = Arrays.stream(dataEntities)
                .map(item -> item.getDataEntity().getLong("person.id")).collect(Collectors.toList());
        //当前员工性质校验
        Map<Long, Boolean> incumbentMap = IQuitApplyValidateService.getInstance().isIncumbentEmployee(personIds);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long personId = dataEntity.getDataEntity().getLong("person.id");
            // A person missing from the result counts the same as a non-incumbent, so an empty map
            // fails every bill.
            if (incumbentMap.get(personId) == null || !incumbentMap.get(personId)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可为在职人员发起离职申请。","IncumbentValidator_0","hr-htm-opplugin"));
            }
        }
    }
}
