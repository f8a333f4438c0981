/*
 * Service for development parameters: getValueByKey returns the configured value of a key, or null
 * when the key is not configured. getInstance returns the default implementation.
 */
package kd.hr.htm.business.application;

import kd.hr.htm.business.application.impl.DevParamConfigExternalServiceImpl;

/**
 * 开发参数配置
 */
public interface IDevParamConfigExternalService {

    static IDevParamConfigExternalService getInstance() {
        return new DevParamConfigExternalServiceImpl();
    }

    /**
     * 参数的配置值，未配置时为 null
     */
    String getValueByKey(String key);
}
