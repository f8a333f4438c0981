/*
 * Plain submit operation for quit application bills. beginOperationTransaction sends the submit
 * message and turns any failure into a KDBizException that aborts the operation. After the
 * transaction, afterExecuteOperationTransaction reloads the bills and hands them to the quit apply
 * service; for the real_submit key it also starts the submit workflow on a background pool. Unlike
 * the submit-and-take-effect operation, it writes no status fields itself.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;

public class QuitApplySubmitOp extends HRDataBaseOp {
    /**
     * Static pool named QuitApplySubmitPool, shared by all instances; the workflow triggers run on
     * it so the operation does not wait for them.
     */
    private static final ThreadPool EXECUTOR = ThreadPools.newCachedThreadPool("QuitApplySubmitPool", 5, 20);
    private static final Log LOGGER = LogFactory.getLog(QuitApplySubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Only listed fields are loaded onto the entities that reach beginOperationTransaction and
        // the submit message.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("person");
        fieldKeys.add("ermanfile");
        fieldKeys.add("affaction");
        fieldKeys.add("employee");
        fieldKeys.add("depemp");
        fieldKeys.add("cmpemp");
        fieldKeys.add("name");// 员工姓名
        fieldKeys.add("applytype");// 申请类型
        fieldKeys.add("dephis");// 组织经历
        fieldKeys.add("poshis");// 岗位经历
        fieldKeys.add("contractenddate");// 合同结束日期
        fieldKeys.add("jobhis");// 任职经历
        fieldKeys.add("joblevel");// 任职级别
        fieldKeys.add("laborreltype");// 劳动关系类型
        fieldKeys.add("alaborrelstatus");// 劳动关系状态
        fieldKeys.add("billstatus");
        IQuitStaffService service = IQuitStaffService.getInstance();
        // An empty staff admin-org key from the service means no extra field is added.
        String staffAdminorgKey = service.getStaffAdminorgKey(this.billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        IQuitStaffService service = IQuitStaffService.getInstance();
        // 提交发送MQ,告知业务侧提交
        try {
            // Error handling matches the submit-and-take-effect operation. The TCC failure is
            // unwrapped twice, and an exact KDBizException cause keeps its code. The wrong-params
            // code gets a parameter-error message, and everything else becomes the generic
            // release-failure message.
            service.sendQuitSubmitMsg(dataEntities);
        } catch (TCCTryException exception) {
            LOGGER.error(exception);
            KdtxException kdtxException = (KdtxException)exception.getCause();
            Class<? extends Throwable> causeClass = kdtxException.getCause().getClass();
            if (KDBizException.class.equals(causeClass)) {
                KDBizException bizException = (KDBizException)kdtxException.getCause();
                ErrorCode errorCode = bizException.getErrorCode();
                String code = errorCode.getCode();
                if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                    throw new KDBizException(exception,
                        new ErrorCode(code, ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0",
                            "hr-htm-opplugin")));
                } else {
                    throw new KDBizException(exception, new ErrorCode(code,
                        ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin")));
                }
            }
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
        LOGGER.info("Start commitQuitApply");
        DynamicObject[] dataEntities = evt.getDataEntities();
        // Bill ids are collected once and reused for both the reload and the workflow loop.
        List<Long> ids = Arrays.stream(dataEntities).map(it -> it.getLong("id")).collect(Collectors.toList());
        // The bills are reloaded with a wider field list, so commitQuitApply receives fields that
        // onPreparePropertys does not load, such as activityplan, managescope.id and
        // certificationstatus. The query uses the first bill's applytype for the whole batch.
        DynamicObject[] dys = QuitApplyHelper.getInstance().queryOfApply(
            "id,submitdate,submiter,auditstatus,billstatus,person,personnumber,name,headsculpture,contractenddate,isviewflow,creator,modifier,cmphis,dephis,activityplan,applytype,quitapplydate,quitapplier,billno,employee,managescope.id,depemp.id,baffiliateadminorg,org,cmpemp,affaction,"
                + " certificationstatus",
            ids, dataEntities[0].getString("applytype"));
        // 组装终止安排 -> 激活计划
        IQuitApplyService.getInstance().commitQuitApply(dys);
        LOGGER.info("End commitQuitApply");
        if (HRArrayUtils.isEmpty(dataEntities)) {
            LOGGER.info("dataEntities isEmpty");
            return;
        }
        // Only the real_submit operation key triggers the workflow; other keys bound to this
        // plugin stop after commitQuitApply.
        if (HRStringUtils.equals("real_submit", evt.getOperationKey())) {
            // The trace id and form id are read on the calling thread so the background task can
            // use them. The form id comes from the first bill, so all bills are triggered under
            // one form.
            String traceId = RequestContext.getOrCreate().getTraceId();
            String formId = dataEntities[0].getDataEntityType().getName();

            // The task is queued together with the current RequestContext; this method does not
            // wait for it, so failures inside it do not reach the caller.
            EXECUTOR.execute(() -> {
                LOGGER.info("tryTriggerProcess-start traceId:{}, formId:{}, fitIds:{}, ", traceId, formId, ids);
                // Each bill id is triggered separately with the submit event; for example, three
                // bills give three tryTriggerProcess calls, each with an empty variable map.
                for (Long quitApplyId : ids) {
                    WorkflowServiceHelper.tryTriggerProcess(String.valueOf(quitApplyId), "submit", formId,
                        new HashMap<>(2));
                }
                LOGGER.info("tryTriggerProcess-end traceId:{}, fitIds:{} ", traceId, ids);
            }, RequestContext.getOrCreate());
        }
        LOGGER.info("End afterExecuteOperationTransaction");

    }

}
