/*
 * Notifies the quit data sources after a quit revoke: callRpcService calls the revoke method of
 * every registered data source.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.quit.impl.QuitRevokeCallBizRpcServiceImpl;

/**
 * 离职撤销后通知各离职数据源
 */
public interface IQuitRevokeCallBizRpcService {

    static IQuitRevokeCallBizRpcService getInstance() {
        return new QuitRevokeCallBizRpcServiceImpl();
    }

    /**
     * 调用所有已注册离职数据源的撤销接口
     */
    void callRpcService(DynamicObject[] bills);
}
