/*
 * Rollback calls the hpfs person-change service and returns "" on success, else its message.
 * Change rules are read from hpfs_chgrule; each row adds the referenced record of its entity to
 * the action's values for its field key, and a missing field gives an empty collection.
 */
package kd.hr.htm.business.domain.service.hpfs.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;

/**
 * 人事变动数据域服务：回退经人事变动服务，变动规则读自 hpfs_chgrule（action, fieldkey, entity, value：每条一个映射值）
 */
public class HpfsDataDomainServiceImpl implements IHpfsDataDomainService {

    /**
     * Passed as the entity argument of the hpfs rollback call, ahead of the bill id, action id and
     * bill number.
     */
    private static final String BILL_ENTITY = "htm_quitapplybasebill";

    @Override
    @SuppressWarnings("unchecked")
    public String dataRollback(long billId, long actionId, String billNo) {
        // The service answer is read as a map; only its keys success and msg are used below.
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs",
                "IHPFSPersonChgService", "dataRollback", new Object[]{BILL_ENTITY, billId, actionId, billNo});
        // Only a Boolean TRUE under success counts as success, so the text "true" or a missing key
        // returns the message instead; a missing msg comes back as the text "null" through
        // String.valueOf.
        return Boolean.TRUE.equals(result.get("success")) ? "" : String.valueOf(result.get("msg"));
    }

    @Override
    public DynamicObjectCollection gettNewChgRuleMapDefultValues(long actionId, String fieldKey) {
        // Reuses the batch query with a one-element list; an action with no loadable rule rows
        // gets an empty map, so the lookup below returns null.
        Map<String, DynamicObjectCollection> rule = getNewChgRuleByActionIds(Collections.singletonList(actionId))
                .getOrDefault(actionId, Collections.emptyMap());
        DynamicObjectCollection values = rule.get(fieldKey);
        // A missing field key yields a new empty collection instead of null, so callers can
        // iterate without a check.
        return values == null ? new DynamicObjectCollection() : values;
    }

    @Override
    public Map<Long, Map<String, DynamicObjectCollection>> getNewChgRuleByActionIds(List<Long> actionIds) {
        Map<Long, Map<String, DynamicObjectCollection>> rules = new HashMap<>(16);
        // One query covers all action ids; each row carries the entity name and the primary key of
        // its mapped value.
        DynamicObject[] rows = new HRBaseServiceHelper("hpfs_chgrule").query("action,fieldkey,entity,value",
                new QFilter[]{new QFilter("action", "in", actionIds)});
        // Each row loads its value from the entity it names, so n rule rows cost n separate loads.
        for (DynamicObject row : rows) {
            // 映射值为所配基础资料的记录
            DynamicObject[] values = new HRBaseServiceHelper(row.getString("entity"))
                    .loadDynamicObjectArray(new Object[]{row.getLong("value")});
            // A value id that no longer loads is skipped, so no null is added and a rule whose
            // values all fail to load leaves its field key absent.
            if (values.length == 0) {
                continue;
            }
            // Rows are grouped by action id, then by field key, keeping query order: rows (action
            // 5, "a", v1) and (action 5, "a", v2) give {5: {a: [v1, v2]}}.
            rules.computeIfAbsent(row.getLong("action"), k -> new HashMap<>(4))
                    .computeIfAbsent(row.getString("fieldkey"), k -> new DynamicObjectCollection()).add(values[0]);
        }
        // Actions without any loaded value are missing from the map, not mapped to an empty one.
        return rules;
    }
}
