/*
 * Handles audit rejection of quit applications after the operation's transaction commits.
 * onPreparePropertys loads the status fields this class writes. afterExecuteOperationTransaction
 * then stamps every entity as terminated and saves them in one update. It re-reads the bills by id
 * with a wider field list, sends one quit-termination message per bill and sends one batched
 * personnel-change message. The save comes before the re-query, so the re-read bills carry the
 * values just written.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.common.enums.PerChgEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

/** 
 * 
 * 审核驳回
*/
public class ApprovalAuditNotPassOp extends HRDataBaseOp {
    /**
     * Column list for the re-query; the termination and personnel-change senders receive the bills
     * as read with these fields, so a field they need must be listed here.
     */
    private static final String SELECT_FIELD = "id,applytype,auditstatus,billstatus,quitstatus,terminator,terminationtime,terminationreason,terminationdetail,activitystatus,interviewstatus,person,personnumber,name,headsculpture,certissuestatus,isviewflow,billno,employee,managescope.id,depemp.id,contractenddate,cmpemp,isconfirmed,affaction";
    private static final Log LOGGER = LogFactory.getLog(ApprovalAuditNotPassOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("quitstatus");
        QuitApplyHelper.getInstance().addCommonPropField(args);
    }

    /** 
     * 操作执行完成后事务提交后
     * 发送人员异动的消息
    */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        LOGGER.info("kd.hr.htm.opplugin.apply.ApprovalAuditNotPassOp.afterExecuteOperationTransaction");
        // 终止
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Every entity gets the same values: billstatus "E", auditstatus "F", the terminated quit
        // status, the current user as terminator and the current server time as termination time.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("billstatus", "E");
            dataEntity.set("auditstatus", "F");
            dataEntity.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
            dataEntity.set("terminator", RequestContext.get().getCurrUserId());
            dataEntity.set("terminationtime", new Date());
        }
        QuitApplyHelper.getInstance().update(dataEntities);

        // Ids come from the in-memory entities, so the re-query returns exactly the bills just
        // updated.
        List<Long> ids = Arrays.stream(dataEntities).map(it -> it.getLong("id")).collect(Collectors.toList());
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(SELECT_FIELD, ids);
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // 发离职终止消息
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }
        // 发送人员异动（终止）消息
        PerChgSend.perChanged(quitApplyDys, PerChgEnum.TERMINATION.getValue(), "htm_quitapplybasebill");
    }

}
