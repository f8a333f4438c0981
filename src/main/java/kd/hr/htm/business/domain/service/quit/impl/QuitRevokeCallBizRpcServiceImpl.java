/*
 * Reads the registered data sources (htm_quitdatasource: app, service, method) and calls each with
 * the list of revoked bills (bill id, bill number, person, employee). Nothing happens without any.
 */
package kd.hr.htm.business.domain.service.quit.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;

/**
 * 离职数据源登记在 htm_quitdatasource（app、service、method），逐个调用
 */
public class QuitRevokeCallBizRpcServiceImpl implements IQuitRevokeCallBizRpcService {
    /**
     * Logs each data-source target before it is called, so a failing call can be matched to its
     * registration.
     */
    private static final Log LOGGER = LogFactory.getLog(QuitRevokeCallBizRpcServiceImpl.class);

    @Override
    public void callRpcService(DynamicObject[] bills) {
        // A null filter reads every registered row, so each source is called whatever the bills
        // are.
        DynamicObject[] dataSources = new HRBaseServiceHelper("htm_quitdatasource").query("app,service,method", null);
        // With no registered source the per-bill maps are never built.
        if (dataSources.length == 0) {
            return;
        }
        // 撤销的离职单：单据、人员、员工
        List<Map<String, Object>> revokes = new ArrayList<>(bills.length);
        // One map per bill, in the order of the given array; an empty array still results in every
        // source being called with an empty list.
        for (DynamicObject bill : bills) {
            Map<String, Object> revoke = new HashMap<>(4);
            revoke.put("billid", bill.getLong("id"));
            revoke.put("billno", bill.getString("billno"));
            revoke.put("person", bill.getLong("person"));
            revoke.put("employee", bill.getLong("employee"));
            revokes.add(revoke);
        }
        // All sources receive the same list object, called one after another; if one call throws,
        // the sources after it are not called.
        for (DynamicObject dataSource : dataSources) {
            String app = dataSource.getString("app");
            String service = dataSource.getString("service");
            String method = dataSource.getString("method");
            LOGGER.info("callRpcService app:{}, service:{}, method:{}", app, service, method);
            // The whole list is wrapped as the single argument of the target method.
            HRMServiceHelper.invokeHRService(app, service, method, new Object[] {revokes});
        }
    }
}
