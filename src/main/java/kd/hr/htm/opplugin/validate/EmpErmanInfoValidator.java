/*
 * Checks the after-quit employment fields every employment has (HR business unit, affiliated
 * admin org and employee group) before the HR approval step. Dependency and dependency type stay
 * optional. Each bill with an empty one gets a fatal error naming the empty fields.
 */
package kd.hr.htm.opplugin.validate;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.htm.common.utils.DynamicObjectUtil;

/**
 * 离职后任职信息的必填校验
 */
public class EmpErmanInfoValidator extends AbstractValidator {

    /** 离职后人事管理组织、所属行政组织、员工组 */
    private static final Set<String> MUST_INPUT_FIELDS = ImmutableSet.of("ahrbu", "aaffiliateadminorg", "aempgroup");

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Tuple<Boolean, String> validateTuple = DynamicObjectUtil.mustInputValidate(dataEntity.getDataEntity(), MUST_INPUT_FIELDS);
            if (!validateTuple.item1) {
                this.addFatalErrorMessage(dataEntity, validateTuple.item2);
            }
        }
    }
}
