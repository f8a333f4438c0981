/*
 * Batch termination of quit application bills, extending the single termination operation's field
 * list. Inside the transaction it copies the reason and detail chosen on the batch dialog onto
 * every bill and marks each bill terminated. It also collects the persons to notify, sends those
 * messages and saves the bills. After the transaction it reloads the bills and ends their
 * activities. It then ends the workflow or the application on a background pool and sends a
 * termination message for each bill.
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateExtService;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.sender.PerChgSend;
import kd.hr.htm.business.util.SendMessageUtil;
import kd.hr.htm.common.enums.PerChgEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.business.handle.IShareTaskService;

/**
 * @Description 离职终止
 */
public class QuitApplyTerminationBatchOp extends QuitApplyTerminationOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyTerminationBatchOp.class);
    /**
     * Pool size follows the CPU count; on an 8-core host the arguments are 8 and 16. Tasks
     * submitted here are never awaited.
     */
    private static final ExecutorService EXECUTOR =
        ThreadPools.newCachedExecutorService("QuitApplyTerminationBatchOp",
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() * 2);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // The parent adds quitstatus, billstatus and applytype; this list adds the termination,
        // person and flow fields written or read below.
        super.onPreparePropertys(evt);
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("terminationreason");
        fieldKeys.add("terminationdetail");
        fieldKeys.add("contractenddate");
        fieldKeys.add("affaction.id");
        fieldKeys.add("depemp.id");
        fieldKeys.add("person");
        fieldKeys.add("employee");
        fieldKeys.add("cmpemp");
        fieldKeys.add("isviewflow");
        fieldKeys.add("terminator");
        fieldKeys.add("terminationtime");
        fieldKeys.add("auditstatus");
        fieldKeys.add("quitstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);

        DynamicObject[] quitApplyDys = args.getDataEntities();
        OperateOption option = this.getOption();
        String returnData = option.getVariableValue("returnData", null);// 批量终止界面返回的终止原因和描述
        LOGGER.info("returnData:{}", returnData);
        // returnData is a JSON string taken from the operate option; when the parsed map is null,
        // the termination reason and detail are left unchanged on every bill.
        Map<String, Object> returnDataMap = ObjectUtils.getObjectFromJSONStr(returnData, Map.class);
        if (returnDataMap != null) {
            // The reason is read under the key terminationreason.id, and that value is set
            // directly as the terminationreason field. The same reason and detail apply to every
            // bill in the batch.
            Object terminationreasonId = returnDataMap.get("terminationreason.id");
            Object terminationdetail = returnDataMap.get("terminationdetail");
            for (DynamicObject quitApplyDy : quitApplyDys) {
                // 处理终止原因和终止描述
                quitApplyDy.set("terminationreason", terminationreasonId);
                quitApplyDy.set("terminationdetail", terminationdetail);
            }
        }
        // Filled by handleApplyTermination with the person ids of bills whose isviewflow flag is
        // true, then passed to sendMsg.
        List<Long> personIdList = new ArrayList<>(10);
        for (DynamicObject quitApplyDy : quitApplyDys) {
            handleApplyTermination(quitApplyDy, personIdList);
        }

        SendMessageUtil.sendMsg(quitApplyDys, personIdList, "htm_quitapply_term");
        // The field changes made above are saved explicitly here, inside the transaction.
        QuitApplyHelper.getInstance().update(quitApplyDys);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> ids = Stream.of(dataEntities).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        LOGGER.info("QuitApplyTerminationBatchOp.afterExecuteOperationTransaction start,ids:{}", ids);

        // Bills are reloaded by id, so the later steps see the stored termination fields along
        // with activity, interview and transfer statuses that onPreparePropertys does not load.
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(
            "id,applytype,auditstatus,billstatus,quitstatus,terminator,terminationtime,terminationreason,terminationdetail,activitystatus,interviewstatus,"
                + "person,personnumber,name,headsculpture,certissuestatus,isviewflow,billno,employee,managescope.id,depemp.id,"
                + "contractenddate,cmpemp,isconfirmed,affaction,filetranstatus,admintrostatus,synresult",
            ids);
        //批量异步处理操作
        IQuitApplyService quitApplyService = IQuitApplyService.getInstance();
        Arrays.stream(quitApplyDys).forEach(quitapplyDy -> {
            //快速离职单不做活动终止
            if (!QuitApplyTypeEnum.QUICK.getName().equals(quitapplyDy.getString("applytype"))) {
                // Quick-type bills skip this step; all others have their activities ended by the
                // standard service first and then by the extension service.
                IQuitActivityGenerateService.getInstance().terminateActivity(quitapplyDy);
                IQuitActivityGenerateExtService.getInstance().terminateActivity(quitapplyDy);
            }
            String id = quitapplyDy.getString("id");
            // Each bill's termination runs on the pool: a bill still in a workflow has the
            // workflow ended, otherwise the application termination path runs. The loop does not
            // wait, so the messages below can be sent before these tasks finish.
            EXECUTOR.execute(() -> {
                if (WorkflowServiceHelper.inProcess(id)) {
                    quitApplyService.terminateWorkFlow(quitapplyDy);
                } else {
                    quitApplyService.handleApplyTermination(quitapplyDy);
                }
            });
        });

        // One termination message is sent per reloaded bill, on the calling thread.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // 发送离职终止消息
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }

    }

    private void handleApplyTermination(DynamicObject quitApplyDy, List<Long> personIdList) {
        LOGGER.info("QuitApplyServiceImpl.handleApplyTermination start,billid:{}", quitApplyDy.get("id"));
        // The personnel-change event is sent for every bill whose status is not A; this check must
        // come before setQuitApplyDy overwrites billstatus.
        if (!"A".equals(quitApplyDy.getString("billstatus"))) {
            //离职终止：离职终止
            PerChgSend.perChanged(new DynamicObject[] {quitApplyDy}, PerChgEnum.TERMINATION.getValue(), "htm_quitapplybasebill");
        }
        setQuitApplyDy(quitApplyDy);
        // Only bills with isviewflow true add their person id to the message list.
        if (quitApplyDy.getBoolean("isviewflow")) {
            personIdList.add(quitApplyDy.getLong("person.id"));// 员工信息
        }

    }

    /**
     * 设置单据属性
     *
     * @param quitapplyDy
     */
    private void setQuitApplyDy(DynamicObject quitapplyDy) {
        // The terminator is the current user and the time is the moment of the call, so bills in
        // one batch get nearly the same time.
        quitapplyDy.set("terminator", RequestContext.get().getCurrUserId());
        quitapplyDy.set("terminationtime", new Date());
        // A bill in status E keeps it, and any other status becomes F; for example, C becomes F
        // while E stays E. auditstatus becomes F in every case.
        if (!"E".equals(quitapplyDy.getString("billstatus"))) {
            quitapplyDy.set("billstatus", "F");
        }
        quitapplyDy.set("auditstatus", "F");
        quitapplyDy.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());

        // 通知共享任务处理终止
        HRPluginProxy<IShareTaskService> hrPluginProxy =
            HRPlugInProxyFactory.create(null, IShareTaskService.class, "kd.sdk.hr.htm.business.handle.IShareTaskService", null);
        // The share-task plugin is called through callReplace with the breakup action, an empty
        // string and this bill's id alone; the lambda returns null because no result is used.
        hrPluginProxy.callReplace(hrPlugin -> {
            hrPlugin.dealShareTask("breakup", "", Collections.singletonList(quitapplyDy.getLong("id")));
            return null;
        });
    }
}
