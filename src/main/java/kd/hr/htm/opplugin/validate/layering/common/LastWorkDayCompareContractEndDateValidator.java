/*
 * Flags each quit bill whose last working day falls after its labor relation end date. Bills
 * missing either date are skipped.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.common.utils.QuitDateUtils;

public class LastWorkDayCompareContractEndDateValidator extends AbstractQuitLayeringBaseValidator{

    private static final Log LOGGER = LogFactory.getLog(LastWorkDayCompareContractEndDateValidator.class);
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("lastworkdate");
        fields.add("contractenddate");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Date contractDate = dy.getDate("contractenddate");
            Date lastWorkDate = dy.getDate("lastworkdate");
            if(lastWorkDate != null && contractDate != null){
                // Both dates are first formatted as yyyy-MM-dd, so only the calendar day counts
                // and the time of day is ignored. A last working day later in the same day as the
                // end date passes. A last working day one day after the end date fails.
                if (HRDateTimeUtils.dayAfter( QuitDateUtils.formateDate(lastWorkDate,"yyyy-MM-dd"), QuitDateUtils.formateDate(contractDate, "yyyy-MM-dd"))){
                    // For each failing pair, logs the raw dates and their epoch milliseconds
                    // before the error is added.
                    LOGGER.info("LastWorkDayCompareContractEndDateValidator#validate lastWorkDate is {}, contractDate is {}, lastWorkTime {}, contractTime {}", lastWorkDate, contractDate, lastWorkDate.getTime(), contractDate.getTime());
                    String msg= ResManager.loadKDString("劳动关系结束日应晚于或等于最后工作日。", "LastWorkDayCompareContractEndDateValidator_0", "hr-htm-opplugin");
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
