/*
 * Reads development parameters from htm_devparamconfig: getValueByKey queries the row with the
 * given key and returns its value, or null when there is no such row.
 */
package kd.hr.htm.business.application.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.application.IDevParamConfigExternalService;

/**
 * 参数配置存于 htm_devparamconfig（key、value）
 */
public class DevParamConfigExternalServiceImpl implements IDevParamConfigExternalService {

    @Override
    public String getValueByKey(String key) {
        DynamicObject config = new HRBaseServiceHelper("htm_devparamconfig").queryOne("value",
            new QFilter[] {new QFilter("key", "=", key)});
        return config == null ? null : config.getString("value");
    }
}
