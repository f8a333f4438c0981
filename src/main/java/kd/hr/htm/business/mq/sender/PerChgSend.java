/*
 * Sends quit bills to the hpfs person-change service: perChanged records a change of the given
 * kind per bill, effect asks for them to take effect and returns the answer per bill id. Each
 * change takes effect the day after the contract end date and blocks other changes of the person.
 */
package kd.hr.htm.business.mq.sender;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 人事变动消息：把离职单的人事变动告知人事变动服务（hpfs）
 */
public class PerChgSend {

    private PerChgSend() {
    }

    /**
     * 每张单据一条该类型（PerChgEnum）的人事变动，由 hpfs 为人员记录
     */
    public static void perChanged(DynamicObject[] bills, String kind, String entity) {
        if (bills == null || bills.length == 0) {
            return;
        }
        HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "perChanged",
                new Object[]{kind, entity, toEvents(bills)});
    }

    /**
     * 请 hpfs 使单据的离职变动立即生效
     *
     * @return 单据id -> 结果（success, msg, ermanfile_id, effectivedate）
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> effect(DynamicObject[] bills, String entity) {
        if (bills == null || bills.length == 0) {
            return new HashMap<>(0);
        }
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService",
                "effectChange", new Object[]{entity, toEvents(bills)});
    }

    private static List<Map<String, Object>> toEvents(DynamicObject[] bills) {
        List<Map<String, Object>> events = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Map<String, Object> event = new HashMap<>(16);
            event.put("bill", bill.getLong("id"));
            event.put("billno", bill.getString("billno"));
            event.put("person", bill.getLong("person.id"));
            event.put("employee", bill.getLong("employee.id"));
            event.put("ermanfile", bill.getLong("ermanfile.id"));
            event.put("action", bill.getLong("affaction.id"));
            event.put("laborrelstatus", bill.getLong("alaborrelstatus.id"));
            // 离职于劳动关系结束日期次日生效
            Date endDate = bill.getDate("contractenddate");
            event.put("effectivedate", endDate == null ? null : HRDateTimeUtils.addDay(endDate, 1L));
            event.put("businessname", ResManager.loadKDString("离职", "PerChgSend_0", "hr-htm-business"));
            // 进行中的离职阻止该人员的其他人事变动
            event.put("blocking", Boolean.TRUE);
            events.add(event);
        }
        return events;
    }
}
