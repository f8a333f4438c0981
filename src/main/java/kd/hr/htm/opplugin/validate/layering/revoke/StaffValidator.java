/*
 * Raises staffing warnings, without blocking, for bills being revoked.
 * IQuitStaffService.queryStaffUseInfos receives all bills at once with the argument NEW and
 * returns StaffQueryOutParam objects keyed by depemp id. Every non-empty reason list becomes one
 * warning on the matching entity.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * @Description 业务数据校验
 */
public class StaffValidator extends AbstractQuitLayeringBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(StaffValidator.class);

    /**
     * 属性缓存
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("person.id");
        fields.add("depemp.id");
        fields.add("dephis.boid");
        fields.add("poshis.id");
        fields.add("jobhis.id");
        fields.add("joblevel.id");
        fields.add("laborreltype.id");
        fields.add("employee.id");
        // Also adds the admin-org field key that IQuitStaffService derives from the bill entity
        // type's properties. An empty key is skipped.
        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(getValidateContext().getBillEntityType().getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)){
            fields.add(staffAdminorgKey);
        }
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        Map<Long, StaffQueryOutParam> queryOutParamMap = IQuitStaffService.getInstance().queryStaffUseInfos(dynamicObjects,"NEW");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // 编制分量等信息
            long depempId = dy.getLong("depemp.id");

            // The lookup is by depemp.id, not bill id, so bills sharing one depemp get the same
            // result. A missing entry gives null and no warning.
            StaffQueryOutParam staffQueryOutParam = queryOutParamMap.get(depempId);
            LOGGER.info("staffQueryOutParam:{}", String.valueOf(staffQueryOutParam));
            if (staffQueryOutParam != null && !CollectionUtils.isEmpty(staffQueryOutParam.getReasonList())) {
                // Reasons are joined with semicolons, so the reasons a and b give the single
                // warning a;b.
                addWarningMessage(dataEntity, String.join(";", staffQueryOutParam.getReasonList()));
            }
        }
    }
}
