/*
 * Unsubmit operation for quit application bills. After the transaction it has the quit apply
 * service void the termination arrangement, then reloads the bills with a wider field set and
 * sends the quit termination message for each one.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;

public class QuitApplyUnSubmitOp extends HRDataBaseOp {

    /**
     * Fields the reload supplies to sendQuitTermMsg, wider than the set onPreparePropertys loads.
     */
    private static final String SELECT_FIELD =
        "id,applytype,auditstatus,billstatus,quitstatus,terminator,terminationtime,terminationreason,terminationdetail,activitystatus,interviewstatus,"
            + "person,personnumber,name,headsculpture,certissuestatus,isviewflow,billno,employee,managescope.id,depemp.id,contractenddate,cmpemp,isconfirmed";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("submitdate");// 提交日期
        fieldKeys.add("submiter");// 提交人
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("name");// 员工姓名
        fieldKeys.add("contractenddate");// 合同结束日期
        fieldKeys.add("isviewflow");// 微流程
        fieldKeys.add("applytype");// 申请类型
        fieldKeys.add("activitystatus");// 活动状态
        fieldKeys.add("interviewstatus");// 面谈状态
        fieldKeys.add("certissuestatus");// 离职证明发放状态
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // The inherited post-transaction step runs before any work here.
        super.afterExecuteOperationTransaction(args);

        DynamicObject[] billDys = args.getDataEntities();

        // 将终止安排立即作废
        IQuitApplyService.getInstance().uncommitQuitApply(billDys);

        // uncommitQuitApply works on the entities as loaded for the operation; their ids are then
        // used to reload fresh copies, which are what the messages receive.
        List<Long> ids = Arrays.stream(billDys).map(it -> it.getLong("id")).collect(Collectors.toList());

        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(SELECT_FIELD, ids);

        for (DynamicObject quitApplyDy : quitApplyDys) {
            // 发送离职终止消息
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }
    }

}
