/*
 * Blocks modifying quit information unless the stored bill is pending and its bill status counts
 * as processing according to IQuitApplyValidateService. The stored quitstatus and billstatus are
 * fetched once through getQuitMap and matched by bill id.
 */
package kd.hr.htm.opplugin.validate.layering.quitinfomodify;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * @Description 校验单据状态
 */
public class QuitInfoModifyStatusValidator extends AbstractQuitLayeringBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }

        Map<Long, DynamicObject> map = getQuitMap("quitstatus,billstatus");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject quitApply = map.get(dy.getLong("id"));
            // An entity with no stored record passes without a message. Failing entities only
            // receive a fatal error; no entity list is trimmed or handed on.
            if (quitApply != null){
                // 校验离职状态为待离职且单据状态为已提交、审批中、审批通过的单据才可操作“修改离职信息”
                if (!IQuitApplyValidateService.getInstance().isProcessing(quitApply.getString("billstatus"))
                        || !QuitStatusEnum.PENDING.getStatus().equals(quitApply.getString("quitstatus"))) {
                    String errMsg = ResManager.loadKDString("仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过”的单据操作“修改离职信息”。","QuitInfoModifyStatusValidator_0","hr-htm-opplugin");
                    addFatalErrorMessage(dataEntity, errMsg);
                }
            }
        }
    }
}
