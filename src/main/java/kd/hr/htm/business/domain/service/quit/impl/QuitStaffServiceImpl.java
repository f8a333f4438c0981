/*
 * Calls the staffing service (haos IHAOSStaffService) to try submit and modify, terminate and
 * query staffing use. Each bill is sent as id, number, person, depemp, staff admin org
 * (baffiliateadminorg if the bill has it, else 0) and contract end date.
 */
package kd.hr.htm.business.domain.service.quit.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;

/**
 * 离职编制服务实现：经 HRMServiceHelper 调用编制服务（hrmp haos IHAOSStaffService）
 */
public class QuitStaffServiceImpl implements IQuitStaffService {

    /** 编制所在行政组织字段 */
    private static final String STAFF_ADMINORG_KEY = "baffiliateadminorg";

    /**
     * APP and SERVICE name the target of every call this class makes through invokeHRMPService.
     */
    private static final String APP = "haos";

    private static final String SERVICE = "IHAOSStaffService";

    @Override
    public String getStaffAdminorgKey(Collection<IDataEntityProperty> properties) {
        // Null properties give "", which makes toParam send adminorg 0.
        if (properties != null) {
            for (IDataEntityProperty property : properties) {
                // Matched by property name only; the first match returns at once.
                if (STAFF_ADMINORG_KEY.equals(property.getName())) {
                    return STAFF_ADMINORG_KEY;
                }
            }
        }
        return "";
    }

    @Override
    public void sendQuitSubmitMsg(DynamicObject[] bills) {
        // The submit try receives all bills as one list argument, one map per bill.
        HRMServiceHelper.invokeHRMPService(APP, SERVICE, "tryQuitSubmit", new Object[] {toParams(bills)});
    }

    @Override
    public void sendQuitBillModifyMsg(DynamicObject[] bills) {
        HRMServiceHelper.invokeHRMPService(APP, SERVICE, "tryQuitModify", new Object[] {toParams(bills)});
    }

    @Override
    public void sendQuitTermMsg(DynamicObject bill) {
        // Termination sends a single map rather than a list.
        HRMServiceHelper.invokeHRMPService(APP, SERVICE, "quitTerminate", new Object[] {toParam(bill)});
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] bills, String useType) {
        // The answer is cast unchecked; key and value types are not checked here, so a mismatch
        // only shows when the caller reads entries.
        return (Map<Long, StaffQueryOutParam>) HRMServiceHelper.invokeHRMPService(APP, SERVICE,
            "queryStaffUseInfos", new Object[] {toParams(bills), useType});
    }

    private List<Map<String, Object>> toParams(DynamicObject[] bills) {
        // Parameters keep the order of the bills array.
        List<Map<String, Object>> params = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            params.add(toParam(bill));
        }
        return params;
    }

    /**
     * 单据、人员、任职经历、编制行政组织、合同结束日期
     */
    private Map<String, Object> toParam(DynamicObject bill) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("billid", bill.getLong("id"));
        param.put("billno", bill.getString("billno"));
        param.put("person", bill.getLong("person"));
        param.put("depemp", bill.getLong("depemp"));
        // The bill's own entity type decides, so a bill type lacking baffiliateadminorg sends 0
        // instead of failing on getLong of an unknown field.
        String adminorgKey = getStaffAdminorgKey(bill.getDataEntityType().getProperties());
        // For example a bill type with baffiliateadminorg sends that field's value, while one
        // without it gets "" from the key lookup and sends 0L.
        param.put("adminorg", HRStringUtils.isEmpty(adminorgKey) ? 0L : bill.getLong(adminorgKey));
        // The contract end date is sent as read, null included.
        param.put("enddate", bill.getDate("contractenddate"));
        return param;
    }
}
