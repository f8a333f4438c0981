/*
 * Flags each quit bill whose labor relation end date falls on an earlier day than the entry date.
 * Both dates are read from the bill itself.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 *劳动关系结束日期不可早于入职日期
 */
public class ContractEndDateCompareEnterDateValidator extends AbstractQuitLayeringBaseValidator{
    @Override
    public Set<String> preparePropertys() {
        // Adds the two date fields to the inherited property set so that both are loaded on the
        // bills that validate reads.
        Set<String> fields = super.preparePropertys();
        fields.add("enterdate");
        fields.add("contractenddate");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Date enterDate = dy.getDate("enterdate");
            Date contractDate = dy.getDate("contractenddate");
            // If either date is empty, the rule is skipped for that bill. The comparison is by
            // day, so equal days pass. An end date on day 5 with entry on day 6 fails, while end
            // and entry both on day 6 pass.
            if(contractDate != null && enterDate != null){
                if (HRDateTimeUtils.dayBefore(contractDate, enterDate)) {
                    String msg= ResManager.loadKDString("劳动关系结束日应晚于或等于入职日期。","ContractEndDateCompareEnterDateValidator_0","hr-htm-opplugin");
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
