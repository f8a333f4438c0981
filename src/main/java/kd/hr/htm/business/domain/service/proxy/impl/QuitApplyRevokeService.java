/*
 * Default handling after a quit revoke: for the bills whose synresult is yes, the persons' users
 * are enabled again through the user service.
 */
package kd.hr.htm.business.domain.service.proxy.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.YesNo;
import kd.sdk.hr.htm.business.apply.IQuitApplyRevokeService;

/**
 * 离职撤销后默认处理：已同步账户的人员重新启用用户
 */
public class QuitApplyRevokeService implements IQuitApplyRevokeService {

    @Override
    public void afterApplyRevoke(List<Long> billIds) {
        DynamicObject[] bills = QuitApplyHelper.getInstance().query("id,person,synresult", billIds);
        List<Long> personIds = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            // synresult 为是：离职时已同步账户和员工信息（禁用了账户）
            if (YesNo.YES.getValue().equals(bill.getString("synresult"))) {
                personIds.add(bill.getLong("person"));
            }
        }
        if (!personIds.isEmpty()) {
            HRMServiceHelper.invokeHRService("hrcs", "IHRCSUserService", "enableUsersByPersonIds",
                new Object[] {personIds});
        }
    }
}
