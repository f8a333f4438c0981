/*
 * Stand-in for the HR person-change service (hpfs): change actions (hpfs_chgaction), the change-template setting
 * (hpfs_config: isnewtemplate), and the person-change records it keeps for business bills (hpfs_perchgrecord):
 * recorded, made effective on the person's current employment relation (hrpi_empentrel, keeping the status
 * before), rolled back, or terminated.
 */
package standin.hr.hpfs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Journal;

public class IHPFSPersonChgService {
    public static final String RECORD = "hpfs_perchgrecord";
    public static final String RECORDED = "recorded";
    public static final String EFFECTIVE = "effective";
    public static final String TERMINATED = "terminated";
    public static final String ROLLEDBACK = "rolledback";
    private static final String SERVICE = "person change";
    private static final String RELATION = "hrpi_empentrel";

    /** 按 sign（number、name 或 id）查变动操作（新/旧模板的），data：sign 的值 -> 变动操作 */
    public Map<String, Object> getChgActionByNumberOrName(Map<String, Object> request) {
        String sign = (String) request.get("sign");
        Collection<?> values = (Collection<?>) request.get("values");
        boolean isNew = Boolean.TRUE.equals(request.get("isNewChgAction"));
        Journal.record(SERVICE, "change actions by " + sign + " " + values + (isNew ? " (new template)" : " (old template)"));
        Map<String, Object> result = new HashMap<>();
        if (!Arrays.asList("number", "name", "id").contains(sign)) {
            result.put("success", Boolean.FALSE);
            result.put("errorMsg", "不支持按“" + sign + "”查询变动操作。");
            return result;
        }
        Map<String, DynamicObject> data = new HashMap<>();
        for (DynamicObject action : new HRBaseServiceHelper("hpfs_chgaction").query("", new QFilter[]{
                new QFilter(sign, "in", values), new QFilter("isnewchgaction", "=", isNew)})) {
            data.put(action.getString(sign), action);
        }
        result.put("success", Boolean.TRUE);
        result.put("errorMsg", "");
        result.put("data", data);
        return result;
    }

    /** 是否启用新变动操作模板 */
    public boolean isNewTemplate() {
        DynamicObject config = new HRBaseServiceHelper("hpfs_config").queryOne("", new QFilter[0]);
        boolean isNew = config != null && config.getBoolean("isnewtemplate");
        Journal.record(SERVICE, "new change template: " + isNew);
        return isNew;
    }

    /** 业务单据的人事变动（submit、modifyeffect、termination）：为人员记录或更新 */
    public void perChanged(String kind, String entity, List<Map<String, Object>> events) {
        for (Map<String, Object> event : events) {
            DynamicObject record = record(entity, event);
            record.set("kind", kind);
            if (!EFFECTIVE.equals(record.getString("status"))) {
                record.set("status", "termination".equals(kind) ? TERMINATED : RECORDED);
            }
            save(record);
            journal(kind, record);
        }
    }

    /** 使单据的变动生效：单据id -> success, msg, ermanfile_id, effectivedate */
    public Map<Long, Map<String, Object>> effectChange(String entity, List<Map<String, Object>> events) {
        Map<Long, Map<String, Object>> results = new HashMap<>();
        for (Map<String, Object> event : events) {
            DynamicObject record = record(entity, event);
            String msg = "";
            if (!EFFECTIVE.equals(record.getString("status"))) {
                // 未能生效时保持已记录，可重试
                record.set("status", RECORDED);
                msg = apply(record);
            }
            save(record);
            journal("effect", record);
            Map<String, Object> result = new HashMap<>();
            result.put("success", msg.isEmpty());
            result.put("msg", msg);
            result.put("ermanfile_id", record.getLong("ermanfile"));
            result.put("effectivedate", record.getDate("effectivedate"));
            results.put(record.getLong("bill"), result);
        }
        return results;
    }

    /** 回退单据已生效的变动：人员的雇佣关系恢复变动前的用工关系状态 */
    public Map<String, Object> dataRollback(String entity, long billId, long actionId, String billNo) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject record = new HRBaseServiceHelper(RECORD).queryOne("", new QFilter[]{new QFilter("entity", "=", entity),
                new QFilter("bill", "=", billId), new QFilter("action", "=", actionId), new QFilter("status", "=", EFFECTIVE)});
        if (record == null) {
            Journal.record(SERVICE, "rollback " + entity + " " + billNo + ": no effective change");
            result.put("success", Boolean.FALSE);
            result.put("msg", "单据“" + billNo + "”没有已生效的人事变动，无法回退。");
            return result;
        }
        HRBaseServiceHelper relations = new HRBaseServiceHelper(RELATION);
        DynamicObject relation = relations.queryOne("", record.getLong("empentrel"));
        if (relation != null) {
            relation.set("laborrelstatus", record.getLong("beforestatus"));
            relations.save(new DynamicObject[]{relation});
        }
        record.set("status", ROLLEDBACK);
        save(record);
        journal("rollback", record);
        result.put("success", Boolean.TRUE);
        result.put("msg", "");
        return result;
    }

    /** 人员进行中的人事变动（这些单据自身的除外）：person_id, businessname, blocking */
    public List<Map<String, Object>> listChangesInProgress(List<Long> personIds, String entity, List<Long> billIds) {
        Journal.record(SERVICE, "changes in progress of persons " + personIds);
        List<Map<String, Object>> changes = new ArrayList<>();
        for (DynamicObject record : new HRBaseServiceHelper(RECORD).query("", new QFilter[]{
                new QFilter("person", "in", personIds), new QFilter("status", "=", RECORDED)})) {
            if (entity.equals(record.getString("entity")) && billIds.contains(record.getLong("bill"))) {
                continue;
            }
            Map<String, Object> change = new HashMap<>();
            change.put("person_id", record.getLong("person"));
            change.put("businessname", record.getString("businessname"));
            change.put("blocking", record.getBoolean("blocking"));
            changes.add(change);
        }
        return changes;
    }

    /** 单据的变动记录（没有时新建），带上事件中有值的字段 */
    private DynamicObject record(String entity, Map<String, Object> event) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(RECORD);
        DynamicObject record = helper.queryOne("", new QFilter[]{new QFilter("entity", "=", entity),
                new QFilter("bill", "=", event.get("bill"))});
        if (record == null) {
            record = helper.generateEmptyDynamicObject();
            record.set("entity", entity);
        }
        for (Map.Entry<String, Object> entry : event.entrySet()) {
            Object value = entry.getValue();
            if (value != null && !Long.valueOf(0L).equals(value) && !"".equals(value)) {
                record.set(entry.getKey(), value);
            }
        }
        return record;
    }

    /** 雇佣关系改为离职后用工关系状态，记下变动前的；不能生效时返回原因 */
    private String apply(DynamicObject record) {
        long status = record.getLong("laborrelstatus");
        if (status == 0L) {
            return "离职后用工关系状态为空，人事变动无法生效。";
        }
        HRBaseServiceHelper relations = new HRBaseServiceHelper(RELATION);
        DynamicObject relation = relations.queryOne("", new QFilter[]{new QFilter("person", "=", record.getLong("person")),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        if (relation == null) {
            return "该人员没有当前的雇佣关系，人事变动无法生效。";
        }
        record.set("beforestatus", relation.getLong("laborrelstatus"));
        record.set("empentrel", relation.getLong("id"));
        relation.set("laborrelstatus", status);
        relations.save(new DynamicObject[]{relation});
        record.set("status", EFFECTIVE);
        return "";
    }

    private static void save(DynamicObject record) {
        new HRBaseServiceHelper(RECORD).save(new DynamicObject[]{record});
    }

    private static void journal(String kind, DynamicObject record) {
        Journal.record(SERVICE, kind + " " + record.getString("entity") + " " + record.getString("billno")
                + " (bill " + record.getLong("bill") + ", person " + record.getLong("person") + "): "
                + record.getString("status") + (EFFECTIVE.equals(record.getString("status"))
                ? ", labor status " + record.getLong("beforestatus") + " -> " + record.getLong("laborrelstatus") : ""));
    }
}
