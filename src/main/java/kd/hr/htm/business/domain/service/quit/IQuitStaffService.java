/*
 * Quit staffing service: tells the staffing service about a bill's planned quit on submit, on
 * contract end date change and on termination, queries staffing use, and names the staff admin-org
 * field of a bill type.
 */
package kd.hr.htm.business.domain.service.quit;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.htm.business.domain.service.quit.impl.QuitStaffServiceImpl;

/**
 * 离职编制服务：把离职单的计划离职告知编制（haos），并查询编制占用情况
 */
public interface IQuitStaffService {

    static IQuitStaffService getInstance() {
        return new QuitStaffServiceImpl();
    }

    /**
     * 编制所在行政组织字段名：单据类型有该字段时返回它，否则返回空串
     */
    String getStaffAdminorgKey(Collection<IDataEntityProperty> properties);

    /**
     * 提交：告知编制人员将离职（TCC try，失败抛 TCCTryException）
     */
    void sendQuitSubmitMsg(DynamicObject[] bills);

    /**
     * 合同结束日期变更：告知编制新的离职日期（TCC try）
     */
    void sendQuitBillModifyMsg(DynamicObject[] bills);

    /**
     * 终止：告知编制计划离职取消
     */
    void sendQuitTermMsg(DynamicObject bill);

    /**
     * 查询编制占用情况，按任职经历 id 返回编制的答复
     */
    Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] bills, String useType);
}
