/*
 * Asks the onboarding service whether each employee on a quit bill may be onboarded again, and
 * turns any failed answer into a warning or a fatal error. Employee ids from all entities are sent
 * in one remote call. The returned JSON strings are parsed into ValidResult objects keyed by
 * employee id. Each entity is then judged by its own employee's result.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.common.entity.ValidResult;
import kd.sdk.hr.common.enums.TipTypeEnum;

/**
 * @Description 业务数据校验
 */
public class AgainOnbrdValidator extends AbstractQuitLayeringBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(AgainOnbrdValidator.class);

    /**
     * Adds employee so that employee.id can be read from each entity during validation.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("employee");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        // Duplicates are kept, so two bills for the same employee send that id twice and later
        // share one result.
        List<Long> employeeIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        Map<Long, ValidResult> validAgainOnboardsResults = getValidAgainOnboardsResults(employeeIds);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            long employeeId = dy.getLong("employee.id");
            // An employee missing from the returned map yields null, which dealValidResult
            // ignores.
            ValidResult validAgainOnboardsResult = validAgainOnboardsResults.get(employeeId);
            dealValidResult(dataEntity, validAgainOnboardsResult);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Long, ValidResult> getValidAgainOnboardsResults(List<Long> employeeIds) {
        Map<Long, String> validAgainResults = (Map<Long, String>) HRMServiceHelper.invokeHRService("hom",
                "IOnbrdService",
                "validAgainOnboards",
                new Object[]{employeeIds});
        Map<Long, ValidResult> validAgainOnboardsResults = Maps.newHashMapWithExpectedSize(validAgainResults.size());
        for (Map.Entry<Long, String> entry : validAgainResults.entrySet()) {
            validAgainOnboardsResults.put(entry.getKey(), JSONObject.parseObject(entry.getValue(), ValidResult.class));
        }
        return validAgainOnboardsResults;
    }

    /**
     * Does nothing for a null or successful result. A tip type equal to the WARNING name gives a
     * warning. Any other tip type, including null, gives a fatal error carrying the service's
     * message.
     */
    private void dealValidResult(ExtendedDataEntity dataEntity, ValidResult validAgainOnboardsResult) {
        if (validAgainOnboardsResult != null && !validAgainOnboardsResult.isSuccess()) {
            if (TipTypeEnum.WARNING.getName().equals(validAgainOnboardsResult.getTipType())) {
                addWarningMessage(dataEntity, validAgainOnboardsResult.getMessage());
            } else {
                addFatalErrorMessage(dataEntity, validAgainOnboardsResult.getMessage());
            }
        }
    }

}
