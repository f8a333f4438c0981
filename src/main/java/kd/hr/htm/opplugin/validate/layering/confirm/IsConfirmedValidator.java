/*
 * Rejects confirming a quit again when the stored bill is already marked confirmed. The error
 * names the person and gives the day the quit takes effect. Stored values are fetched once from
 * getQuitMap and matched by bill id.
 */
package kd.hr.htm.opplugin.validate.layering.confirm;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.common.enums.IsConfirmedEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * @Description 业务数据校验
 */
public class IsConfirmedValidator extends AbstractQuitLayeringBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        Map<Long, DynamicObject> map = getQuitMap("isconfirmed,quitstatus,name,contractenddate");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject quitApply = map.get(dy.getLong("id"));
            if (quitApply != null){
                // The pending quit status is read from the entity being validated. The confirmed
                // flag, name and contract end date come from the stored record.
                if (QuitStatusEnum.PENDING.getStatus().equals(dy.getString("quitstatus"))
                        && IsConfirmedEnum.CONFIRMED.getStatus().equals(quitApply.getString("isconfirmed"))){
                    String personName = quitApply.getString("name");
                    Date contractendDate = quitApply.getDate("contractenddate");
                    // The effective date shown is the day after the contract end date, so a
                    // contract ending on the last day of a month shows the first of the next
                    // month. An empty end date skips the shift and goes to the formatter
                    // unchanged.
                    Date contractendNextDate = contractendDate;
                    if (!HRObjectUtils.isEmpty(contractendNextDate)){
                        contractendNextDate = HRDateTimeUtils.addDay(contractendDate,1L);
                    }

                    addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%1$s”已成功确认离职，离职将于“%2$s”正式生效，无需重复操作。","IsConfirmedValidator_0","hr-htm-opplugin"), personName, HRDateTimeUtils.format(contractendNextDate,"yyyy-MM-dd")));
                }
            }
        }
    }
}
