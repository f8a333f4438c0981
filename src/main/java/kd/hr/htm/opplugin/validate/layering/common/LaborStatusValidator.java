/*
 * Runs the labor relation status helper on each bill and turns any non-empty message into an
 * error. The helper may also fill alaborrelstatus on the bill during the check.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.opplugin.validate.helper.LaborStatusValidatorHelper;

public class LaborStatusValidator extends AbstractQuitLayeringBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        // These three fields are exactly the ones the helper reads from the bill.
        Set<String> fields = super.preparePropertys();
        fields.add("affaction");
        fields.add("alaborrelstatus");
        fields.add("billstatus");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String msg = LaborStatusValidatorHelper.validate(dataEntity.getDataEntity());
            if(HRStringUtils.isNotEmpty(msg)){
                this.addErrorMessage(dataEntity, msg);
            }
        }
    }
}
