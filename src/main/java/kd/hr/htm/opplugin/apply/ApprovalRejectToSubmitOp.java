/*
 * After the revoke operation commits, passes the first bill of the operation to
 * IQuitApplyService.rejectToSubmit, which runs the follow-up work when a rejected bill goes back
 * to submitted. onPreparePropertys loads the status fields, person, depemp, contract end date, id
 * and bill number for that service.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;

/**
 *
 * 离职申请单
 * 撤回申请（已驳回 -> 已提交）
 *
 *
 */
public class ApprovalRejectToSubmitOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(ApprovalRejectToSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("activitystatus");
        fieldKeys.add("interviewstatus");
        fieldKeys.add("certissuestatus");
        fieldKeys.add("person.id");
        fieldKeys.add("depemp_id");
        fieldKeys.add("contractenddate");
        fieldKeys.add("id");
        fieldKeys.add("billno");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // The base handler runs before the service call.
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] billDys = args.getDataEntities();
        // Only the first entity is processed; other bills in a batch are not passed to the
        // service. Its bill number is logged before the call and a plain end line after it.
        DynamicObject dy = billDys[0];

        LOGGER.info("reject quitapply begin=={}", dy.get("billno"));
        // 已驳回 -> 已提交 后作业
        IQuitApplyService.getInstance().rejectToSubmit(dy);
        LOGGER.info("reject quitapply end");
    }
}
