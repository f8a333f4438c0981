/*
 * Checks that each quit bill chosen for confirming the quit is still pending and has a bill status
 * that IQuitApplyValidateService treats as processing. Any bill that fails gets a fatal error. The
 * stored bills are fetched once through getQuitMap and matched to entities by bill id. Failing
 * entities are removed from a mutable copy of the entity list. The original array, that copy and
 * the operation option then go to LayeringServiceHelper.removeIds.
 */
package kd.hr.htm.opplugin.validate.layering.confirm;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.common.helper.LayeringServiceHelper;

/**
 * @Description 校验单据状态
 */
public class ConfirmStatusValidator extends AbstractQuitLayeringBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        Map<Long, DynamicObject> map = getQuitMap("quitstatus,billstatus");
        // The array cannot shrink, so a separate list is built and the iterator removes failures
        // from it. Afterwards it holds only entities that passed and entities with no stored bill,
        // which are neither flagged nor removed.
        List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
        Iterator<ExtendedDataEntity> it = dataEntityList.iterator();
        while (it.hasNext()){
            ExtendedDataEntity dataEntity = it.next();
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject quitApply = map.get(dy.getLong("id"));
            if (quitApply != null){
                // 校验离职状态为待离职且单据状态为已提交、审批中、审批通过的单据才可操作“确认离职”
                if (!IQuitApplyValidateService.getInstance().isProcessing(quitApply.getString("billstatus"))
                        || !QuitStatusEnum.PENDING.getStatus().equals(quitApply.getString("quitstatus"))) {
                    String errMsg = ResManager.loadKDString("仅可对离职状态为“待离职”且单据状态为”已提交/审批中/审批通过”的单据操作“确认离职”。", "ConfirmStatusValidator_0", "hr-htm-opplugin");
                    addFatalErrorMessage(dataEntity, errMsg);
                    it.remove();
                }
            }
        }
        LayeringServiceHelper.removeIds(getOption(), Arrays.asList(dataEntities), dataEntityList);
    }
}
