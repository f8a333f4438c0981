/*
 * Calls the registered IQuitActivityGenerateExtService extensions through a plugin proxy
 * (callReplace) to terminate a bill's activities; it has no logic of its own.
 */
package kd.hr.htm.business.domain.service.quit.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateExtService;

/**
 * 离职活动生成扩展服务实现：无默认实现，未注册扩展时不做处理
 */
public class QuitActivityGenerateExtServiceImpl implements IQuitActivityGenerateExtService {

    @Override
    public void terminateActivity(DynamicObject quitApplyDy) {
        HRPluginProxy<IQuitActivityGenerateExtService> pluginProxy = HRPlugInProxyFactory.create(null,
            IQuitActivityGenerateExtService.class, IQuitActivityGenerateExtService.class.getName(), null);
        pluginProxy.callReplace(ext -> {
            ext.terminateActivity(quitApplyDy);
            return null;
        });
    }
}
