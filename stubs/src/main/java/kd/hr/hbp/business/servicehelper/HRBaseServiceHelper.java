/* Stand-in for the host platform: data access of one entity or form, over the in-memory standin.Store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * 实体数据读写（表 = 表单所在的根实体）；读出的是副本
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** fields 为逗号分隔的字段，空为全部字段；filters 为空时查全部 */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query(entityName, fields, filters);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] result = query(fields, filters);
        return result.length == 0 ? null : result[0];
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(fields, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Store.load(entityName, pks);
    }

    /** 新对象取得新 id，已有对象合并字段；返回 id */
    public Object[] save(DynamicObject[] objs) {
        return Store.save(entityName, objs);
    }

    public void update(DynamicObject[] objs) {
        Store.save(entityName, objs);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject(entityName);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }
}
