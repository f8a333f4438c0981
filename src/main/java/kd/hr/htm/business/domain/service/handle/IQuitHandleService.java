/*
 * Quit handling service: confirmQuit marks bills confirmed and makes the quit effective through
 * the person change, returning the ids of the bills that did not take effect.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.handle.impl.QuitHandleServiceImpl;

/**
 * 离职办理服务
 */
public interface IQuitHandleService {

    static IQuitHandleService getInstance() {
        return new QuitHandleServiceImpl();
    }

    /**
     * 确认离职：单据标记为已确认，离职经人事变动生效
     *
     * @return 未能生效的单据id
     */
    List<Long> confirmQuit(DynamicObject[] bills);
}
