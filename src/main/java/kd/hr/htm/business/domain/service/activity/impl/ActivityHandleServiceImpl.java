/*
 * Loads the bill by id, sets its activity status to in progress ("1") and saves it.
 */
package kd.hr.htm.business.domain.service.activity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;

/**
 * 离职活动状态处理服务实现
 */
public class ActivityHandleServiceImpl implements IActivityHandleService {

    /** 活动状态：进行中 */
    private static final String ACTIVITY_IN_PROGRESS = "1";

    @Override
    public void handleActivityStatus(long billId) {
        DynamicObject quitApplyDy = QuitApplyHelper.getInstance().queryOne("id,activitystatus", billId);
        quitApplyDy.set("activitystatus", ACTIVITY_IN_PROGRESS);
        QuitApplyHelper.getInstance().update(new DynamicObject[] {quitApplyDy});
    }
}
