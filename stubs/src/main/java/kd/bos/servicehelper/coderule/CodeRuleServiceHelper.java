/* Stand-in for the host platform: code rules - numbers per entity in sequence, kept in the store (bos_coderule). */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CodeRuleServiceHelper {
    private static final HRBaseServiceHelper CODE_RULE = new HRBaseServiceHelper("bos_coderule");

    /** 取 count 个编号："<entityId>-000001" 起，接着上次的编号 */
    public static synchronized String[] getBatchNumber(String entityId, DynamicObject dy, String orgId, int count) {
        DynamicObject rule = CODE_RULE.queryOne("entity,lastnumber", new QFilter[]{new QFilter("entity", "=", entityId)});
        if (rule == null) {
            rule = CODE_RULE.generateEmptyDynamicObject();
            rule.set("entity", entityId);
        }
        long last = rule.getLong("lastnumber");
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("%s-%06d", entityId, last + i + 1);
        }
        rule.set("lastnumber", last + count);
        CODE_RULE.save(new DynamicObject[]{rule});
        return numbers;
    }
}
