/*
 * Extension point for quit activities: terminateActivity lets a registered extension terminate the
 * activities of a quit bill.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.quit.impl.QuitActivityGenerateExtServiceImpl;

/**
 * 离职活动生成扩展服务：终止活动时交给已注册的扩展
 */
public interface IQuitActivityGenerateExtService {

    static IQuitActivityGenerateExtService getInstance() {
        return new QuitActivityGenerateExtServiceImpl();
    }

    /**
     * 终止单据的离职活动（扩展）
     */
    void terminateActivity(DynamicObject quitApplyDy);
}
