/*
 * Allows the terminate-quit operation only on bills in the right state. It reads the quit and bill
 * status of each bill in the batch with one query by id. A bill passes only if its quit status is
 * PENDING and its bill status counts as processing or equals "G". Every other bill that the query
 * returns gets a fatal error.
 */
package kd.hr.htm.opplugin.validate.layering.termination;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 终止离职判断单据状态
 *
 */
public class TerminationStatusValidator extends AbstractQuitLayeringBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(TerminationStatusValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        terminationValidate(dataEntities);
    }

    /**
     * Builds the id list, queries the status fields in one call, and indexes the results by id for
     * the loop below.
     */
    private void terminationValidate(ExtendedDataEntity[] dataEntities) {
        //查询离职单状态等
        List<Long> ids = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        // The status values are taken from this query result, not from the entities being operated
        // on.
        DynamicObject[] quitApplys = QuitApplyHelper.getInstance().query("quitstatus,auditstatus,billstatus,applytype", ids);
        // Collectors.toMap throws IllegalStateException if the query returns two rows with the
        // same id.
        Map<Long, DynamicObject> map = Arrays.stream(quitApplys).collect(Collectors.toMap(quitApply -> quitApply.getLong("id"), quitApply -> quitApply));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject quitApply = map.get(dataEntity.getDataEntity().getLong("id"));
            // A bill that the query does not return gets no error here and is not blocked by this
            // validator.
            if (quitApply != null) {
                String quitStatus = quitApply.getString("quitstatus");
                String billStatus = quitApply.getString("billstatus");
                //离职状态为待离职
                boolean quitStatusValidate = HRStringUtils.equals(QuitStatusEnum.PENDING.getStatus(), quitStatus);
                //单据状态为处理中或G
                boolean billStatusValidate = IQuitApplyValidateService.getInstance().isProcessing(billStatus) || HRStringUtils.equals(billStatus, "G");
                // Both conditions must hold. A PENDING bill whose status is neither processing nor
                // "G" fails, and so does a processing bill whose quit status is not PENDING.
                if (!(billStatusValidate && quitStatusValidate)) {
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过/待重新提交”的单据操作“终止离职”。", "TerminationStatusValidator_0", "hr-htm-opplugin"));
                }
            }
        }
    }
}
