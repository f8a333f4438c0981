/*
 * Quit bill follow-up: submit sets certification pending and activity in progress, unsubmit voids
 * the activity, reject-to-submit reopens the bill and notifies staffing again. Termination marks
 * the bill and its certification terminated; revoke takes only resigned bills back to terminated.
 */
package kd.hr.htm.business.domain.service.apply.impl;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.common.enums.PerChgEnum;
import kd.hr.htm.common.enums.QuitCertificationStatusEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请单业务服务实现
 */
public class QuitApplyServiceImpl implements IQuitApplyService {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyServiceImpl.class);

    /**
     * This is passed to PerChgSend as the entity of the bills whose person change is sent.
     */
    private static final String ENTITY = "htm_quitapplybasebill";

    /** 活动状态：进行中、已作废 */
    private static final String ACTIVITY_IN_PROGRESS = "1";
    /**
     * Submit writes in progress into activitystatus and unsubmit writes voided.
     */
    private static final String ACTIVITY_VOIDED = "2";

    /** 是否已确认：否 */
    private static final String NOT_CONFIRMED = "0";

    /** 编制提交消息与人员异动所需字段（编制组织字段另加） */
    private static final String SUBMIT_FIELD = "id,billno,billstatus,auditstatus,quitstatus,applytype,person,ermanfile,"
        + "affaction,employee,depemp,cmpemp,name,dephis,poshis,jobhis,joblevel,laborreltype,alaborrelstatus,"
        + "contractenddate,terminator,terminationtime,terminationreason,terminationdetail";

    /** 离职终止消息与人员异动所需字段 */
    private static final String TERM_FIELD = "id,applytype,auditstatus,billstatus,quitstatus,terminator,terminationtime,"
        + "terminationreason,terminationdetail,activitystatus,interviewstatus,person,personnumber,name,headsculpture,"
        + "certissuestatus,isviewflow,billno,employee,managescope.id,depemp.id,contractenddate,cmpemp,isconfirmed,affaction";

    @Override
    public void commitQuitApply(DynamicObject[] quitApplyDys) {
        // The statuses are set on the passed objects, and all of them are saved in one update
        // call.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            quitApplyDy.set("certificationstatus", QuitCertificationStatusEnum.PENDING.getStatus());
            quitApplyDy.set("activitystatus", ACTIVITY_IN_PROGRESS);
        }
        QuitApplyHelper.getInstance().update(quitApplyDys);
    }

    @Override
    public void uncommitQuitApply(DynamicObject[] quitApplyDys) {
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // Only the activity is voided; certificationstatus keeps the pending value set on
            // submit.
            quitApplyDy.set("activitystatus", ACTIVITY_VOIDED);
        }
        QuitApplyHelper.getInstance().update(quitApplyDys);
    }

    @Override
    public void rejectToSubmit(DynamicObject quitApplyDy) {
        // 调用方只加载了少量字段，按编制所需字段重新查询
        String fields = SUBMIT_FIELD;
        // The staffing org field is found in the passed object's entity properties. When none is
        // found, the query reads SUBMIT_FIELD alone.
        String staffAdminorgKey =
            IQuitStaffService.getInstance().getStaffAdminorgKey(quitApplyDy.getDataEntityType().getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fields = fields + "," + staffAdminorgKey;
        }
        DynamicObject billDy = QuitApplyHelper.getInstance().queryOne(fields, quitApplyDy.getLong("id"));
        // The bill goes back to "B", one of the statuses isProcessing treats as in process, and
        // its quit status goes back to pending. The termination fields are cleared so the reopened
        // bill carries none of them.
        billDy.set("billstatus", "B");
        billDy.set("quitstatus", QuitStatusEnum.PENDING.getStatus());
        billDy.set("terminator", null);
        billDy.set("terminationtime", null);
        billDy.set("terminationreason", null);
        billDy.set("terminationdetail", null);
        DynamicObject[] billDys = new DynamicObject[] {billDy};
        // 重新占用编制，编制不通过时单据保持原状
        IQuitStaffService.getInstance().sendQuitSubmitMsg(billDys);
        // The staffing message and the submit person change both get the reloaded object, so they
        // see every field of SUBMIT_FIELD. The save comes last, after both have run.
        PerChgSend.perChanged(billDys, PerChgEnum.SUBMIT.getValue(), ENTITY);
        QuitApplyHelper.getInstance().update(billDys);
    }

    @Override
    public void handleTermination(long billId) {
        LOGGER.info("QuitApplyServiceImpl.handleTermination start,billid:{}", billId);
        // The bill is reread with TERM_FIELD because only the id is passed in and the termination
        // message and person change need those fields.
        DynamicObject quitApplyDy = QuitApplyHelper.getInstance().queryOne(TERM_FIELD, billId);
        quitApplyDy.set("billstatus", "F");
        quitApplyDy.set("auditstatus", "F");
        quitApplyDy.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
        // The terminator is the user of the current request, and the termination time is now.
        quitApplyDy.set("terminator", RequestContext.get().getCurrUserId());
        quitApplyDy.set("terminationtime", new Date());
        // The terminated status is saved before the follow-up calls. handleApplyTermination then
        // saves certificationstatus through its own object.
        QuitApplyHelper.getInstance().update(new DynamicObject[] {quitApplyDy});
        handleApplyTermination(quitApplyDy);
        // 终止活动
        IQuitActivityGenerateService.getInstance().terminateActivity(quitApplyDy);
        // 发送离职终止消息
        IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        // 人员异动（终止）
        PerChgSend.perChanged(new DynamicObject[] {quitApplyDy}, PerChgEnum.TERMINATION.getValue(), ENTITY);
    }

    @Override
    public void terminateWorkFlow(DynamicObject quitApplyDy) {
        LOGGER.info("QuitApplyServiceImpl.terminateWorkFlow start,billid:{}", quitApplyDy.getLong("id"));
        // The workflow is abandoned by the bill id as text. Unlike handleTermination, this path
        // leaves billstatus and quitstatus unchanged and only terminates the certification.
        WorkflowServiceHelper.abandon(String.valueOf(quitApplyDy.getLong("id")));
        handleApplyTermination(quitApplyDy);
    }

    @Override
    public void handleApplyTermination(DynamicObject quitApplyDy) {
        // 可能在线程池中执行，调用方仍在读取该单据，故只保存变更的字段而不改动传入的对象
        DynamicObject changeDy = new DynamicObject(quitApplyDy.getDataEntityType());
        // Only id and certificationstatus are set, which is all the update carries for this bill.
        changeDy.set("id", quitApplyDy.getLong("id"));
        changeDy.set("certificationstatus", QuitCertificationStatusEnum.TERMINATED.getStatus());
        QuitApplyHelper.getInstance().update(new DynamicObject[] {changeDy});
    }

    @Override
    public Tuple<Boolean, String> handleRevokeWithDataModel(DynamicObject[] quitApplyDys, Map<String, Object> returnData) {
        // All bills are checked before any is changed. The first one that is not resigned ends the
        // call with false and its bill number, and nothing is saved. For example, with three bills
        // where the second is terminated, the result names the second bill and all three stay as
        // they were.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            if (!QuitStatusEnum.RESIGNED.getStatus().equals(quitApplyDy.getString("quitstatus"))) {
                String msg = String.format(ResManager.loadKDString("单据%s的离职状态不是已离职，不能反生效。",
                    "QuitApplyServiceImpl_0", "hr-htm-business"), quitApplyDy.getString("billno"));
                return Tuple.create(Boolean.FALSE, msg);
            }
        }
        for (DynamicObject quitApplyDy : quitApplyDys) {
            quitApplyDy.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
            if (returnData != null) {
                // The reason and detail come from the batch termination screen. When returnData is
                // null, the bill keeps its earlier values.
                quitApplyDy.set("terminationreason", returnData.get("terminationreason.id"));
                quitApplyDy.set("terminationdetail", returnData.get("terminationdetail"));
            }
            // The flag that confirmQuit sets to confirmed is put back to not confirmed.
            quitApplyDy.set("isconfirmed", NOT_CONFIRMED);
        }
        // One update saves all bills, and (true, "") reports success.
        QuitApplyHelper.getInstance().update(quitApplyDys);
        return Tuple.create(Boolean.TRUE, "");
    }
}
