/*
 * Quit activity service: terminateActivity terminates the activities of a quit bill. getInstance
 * returns the default implementation.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.quit.impl.QuitActivityGenerateServiceImpl;

/**
 * 离职活动生成服务
 */
public interface IQuitActivityGenerateService {

    static IQuitActivityGenerateService getInstance() {
        return new QuitActivityGenerateServiceImpl();
    }

    /**
     * 终止单据的离职活动
     */
    void terminateActivity(DynamicObject quitApplyDy);
}
