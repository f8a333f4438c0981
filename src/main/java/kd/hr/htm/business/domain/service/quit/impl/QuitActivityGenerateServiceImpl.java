/*
 * Sets the bill's activity status to terminated ("3") and saves the bill.
 */
package kd.hr.htm.business.domain.service.quit.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;

/**
 * 离职活动生成服务实现
 */
public class QuitActivityGenerateServiceImpl implements IQuitActivityGenerateService {

    /** 活动状态：已终止 */
    private static final String ACTIVITY_TERMINATED = "3";

    @Override
    public void terminateActivity(DynamicObject quitApplyDy) {
        // Only the activity status field is changed here; other fields of the bill are saved as
        // the caller left them.
        quitApplyDy.set("activitystatus", ACTIVITY_TERMINATED);
        // Saving persists the status; the caller's object is modified in place as well.
        QuitApplyHelper.getInstance().update(new DynamicObject[] {quitApplyDy});
    }
}
