/*
 * Allows revoking only bills whose stored quit status is resigned and whose sync result equals the
 * YesNo YES value; any other bill gets a fatal error. Stored values are fetched once from
 * getQuitMap and matched by bill id. Failing entities are removed from a mutable copy of the
 * entity list. The original array, that copy and the operation option then go to
 * LayeringServiceHelper.removeIds.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.common.helper.LayeringServiceHelper;

/**
 * @Description 校验单据状态
 */
public class RevokeStatusValidator extends AbstractQuitLayeringBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        if (dataEntities.length < 1) {
            return;
        }
        Map<Long, DynamicObject> map = getQuitMap("quitstatus,synresult");
        // The copy exists so failures can be dropped during iteration. Entities with no stored
        // record are neither flagged nor dropped.
        List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
        Iterator<ExtendedDataEntity> it = dataEntityList.iterator();
        while (it.hasNext()){
            ExtendedDataEntity dataEntity = it.next();
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject quitApply = map.get(dy.getLong("id"));
            if (quitApply != null){
                // 只能对离职状态为"已离职"且同步结果为"同步成功"的单据操作"撤回"
                if (!YesNo.YES.getValue().equals(quitApply.getString("synresult"))
                        || !QuitStatusEnum.RESIGNED.getStatus().equals(quitApply.getString("quitstatus"))){
                    String errMsg = ResManager.loadKDString("只能对离职状态为“已离职”且同步结果为“同步成功”的单据操作“撤回”。","RevokeStatusValidator_0","hr-htm-opplugin");
                    addFatalErrorMessage(dataEntity, errMsg);
                    it.remove();
                }
            }
        }
        LayeringServiceHelper.removeIds(getOption(), Arrays.asList(dataEntities), dataEntityList);
    }
}
