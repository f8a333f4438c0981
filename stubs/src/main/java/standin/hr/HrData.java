/* Stand-in internals for the HR service stand-ins (hrpi, hspm, hom): shared reads of person and employment data. */
package standin.hr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HrData {

    private HrData() {
    }

    /** 记录作为服务应答：引用或 long（id）字段 x 记为 x_id，其余按字段名 */
    public static Map<String, Object> toMap(DynamicObject record, Collection<String> fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", record.getLong("id"));
        MainEntityType type = record.getDataEntityType();
        for (String name : fields) {
            FieldProp field = type.getField(name);
            Object value = record.get(name);
            if (value instanceof DynamicObject || field != null && (field.isReference() || "long".equals(field.getType()))) {
                map.put(name + "_id", record.getLong(name));
            } else if (!"id".equals(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    /** 记录的全部字段作为服务应答 */
    public static List<Map<String, Object>> toMaps(DynamicObject[] records) {
        List<Map<String, Object>> list = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            list.add(toMap(record, record.getDataEntityType().getAllFields().keySet()));
        }
        return list;
    }

    /** 实体中 key（引用）为这些 id 的记录；有版本的实体只取当前版本 */
    public static DynamicObject[] byKey(String entity, String key, Collection<Long> ids) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(key, "in", ids));
        if (MetadataServiceHelper.getDataEntityType(entity).getAllFields().containsKey("iscurrentversion")) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        return new HRBaseServiceHelper(entity).query("", filters.toArray(new QFilter[0]));
    }

    /** key（person 或 employee）-> 其任职经历 hrpi_depemp：主任职档案（当前版本）所在的那条，否则第一条 */
    public static Map<Long, DynamicObject> depemps(String key, Collection<Long> ids) {
        Set<Long> primary = new HashSet<>();
        for (DynamicObject file : new HRBaseServiceHelper("hspm_ermanfile").query("depemp", new QFilter[]{
                new QFilter(key, "in", ids), new QFilter("isprimary", "=", Boolean.TRUE),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)})) {
            primary.add(file.getLong("depemp.id"));
        }
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject depemp : new HRBaseServiceHelper("hrpi_depemp").query("", new QFilter[]{new QFilter(key, "in", ids)})) {
            Long owner = depemp.getLong(key + ".id");
            if (!result.containsKey(owner) || primary.contains(depemp.getLong("id"))) {
                result.put(owner, depemp);
            }
        }
        return result;
    }
}
