/*
 * Generic repository with one static query: queryDynamicObjects reads the given fields of any
 * entity for the rows matching the filters.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用仓储：任一实体的查询
 */
public class CommonRepository {

    private CommonRepository() {
    }

    /**
     * 按条件查询实体数据，fields 为空时取全部字段
     */
    public static DynamicObject[] queryDynamicObjects(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(fields, filters);
    }
}
