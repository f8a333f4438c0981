/*
 * Checks for quit applications: whether a bill status is in process, whether persons are
 * incumbent, whether the contract end date is not before the employment start date (an empty date
 * passes), and which other person changes of the persons are in progress.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.apply.impl.QuitApplyValidateServiceImpl;

/**
 * 离职申请校验服务
 */
public interface IQuitApplyValidateService {

    static IQuitApplyValidateService getInstance() {
        return new QuitApplyValidateServiceImpl();
    }

    /**
     * 单据状态是否在处理中：已提交、审核中、已审核
     */
    boolean isProcessing(String billStatus);

    /**
     * 人员id -> 当前雇佣关系的用工关系状态是否在职
     */
    Map<Long, Boolean> isIncumbentEmployee(List<Long> personIds);

    /**
     * 单据id -> 劳动关系结束日期校验结果（不通过时带提示；日期为空时通过）
     */
    Map<Long, Tuple<Boolean, String>> contractEnddateValidate(DynamicObject[] bills);

    /**
     * 人员id -> 进行中的其他人事变动：PerChgStatusEnum 状态 -> 业务名称，没有时为空
     */
    Map<Long, Map<String, String>> newPerchgValidate(DynamicObject[] bills);
}
