/*
 * Prevents revoking a quit when an active person record already exists with the same personal
 * details. All bill entities go in one call to IHtmToHrcsAppService.checkAndTipByPersonFields,
 * which returns text keyed by bill id. Non-blank text marks a clash and is placed into the error
 * message.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.htm.business.application.IHtmToHrcsAppService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 个人信息相同不允许撤回离职
 * 
 * @Description 业务数据校验
 */
public class PersonRepeatValidator extends AbstractQuitLayeringBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(PersonRepeatValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Loads person, employee, bphone, bemail and name so they are present on the entities
        // handed to the person-field check.
        Set<String> fields = super.preparePropertys();
        fields.add("person");
        fields.add("employee");
        fields.add("bphone");
        fields.add("bemail");
        fields.add("name");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        // 已存在相同在职人员档案
        Map<Long, String> validPersonFieldsResults = IHtmToHrcsAppService.getInstance().checkAndTipByPersonFields(Arrays.asList(dynamicObjects), null);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String validPersonFieldsResult = validPersonFieldsResults.get(dy.getLong("id"));
            // Null, empty or whitespace-only text means no clash, and the entity passes. Any other
            // text is inserted at {0} of the localized message.
            if (StringUtils.isNotBlank(validPersonFieldsResult)) {
                addFatalErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("已存在{0}信息相同的在职人员记录，不允许撤回离职。", "PersonRepeatValidator_0", "hr-htm-opplugin"),validPersonFieldsResult));
            }
        }
    }
}
