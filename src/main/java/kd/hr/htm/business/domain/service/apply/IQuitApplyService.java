/*
 * Business service of quit bills: follow-up work on submit, unsubmit and reject-to-submit,
 * termination of a bill or of its running workflow, and revoke of an effective quit, which turns
 * resigned bills back to terminated.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.apply.impl.QuitApplyServiceImpl;

/**
 * 离职申请单业务服务：提交、撤回、驳回、终止与反生效后的单据处理
 */
public interface IQuitApplyService {

    static IQuitApplyService getInstance() {
        return new QuitApplyServiceImpl();
    }

    /**
     * 提交后激活终止安排：离职证明待开具，活动进行中
     */
    void commitQuitApply(DynamicObject[] quitApplyDys);

    /**
     * 撤回后将终止安排立即作废
     */
    void uncommitQuitApply(DynamicObject[] quitApplyDys);

    /**
     * 已驳回 -> 已提交 后作业
     */
    void rejectToSubmit(DynamicObject quitApplyDy);

    /**
     * 流程终止后终止单据
     */
    void handleTermination(long billId);

    /**
     * 终止单据的运行中流程，再处理申请端终止
     */
    void terminateWorkFlow(DynamicObject quitApplyDy);

    /**
     * 申请端终止处理
     */
    void handleApplyTermination(DynamicObject quitApplyDy);

    /**
     * 反生效：已离职的单据回到已终止
     *
     * @param returnData 批量终止界面返回的终止原因和描述，可为空
     * @return (true, "") 成功；(false, 提示) 存在非已离职的单据
     */
    Tuple<Boolean, String> handleRevokeWithDataModel(DynamicObject[] quitApplyDys, Map<String, Object> returnData);
}
