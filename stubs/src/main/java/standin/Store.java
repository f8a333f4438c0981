/* Stand-in for the host platform: the in-memory data store (records per table, references kept as ids). */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * 内存存储：表名（表单所在的根实体）-> id -> 记录。记录中引用存 id，多选基础资料存行列表；
 * 读出的都是副本，引用读回被引用记录的字段（最多 3 层）。
 */
public final class Store {
    private static final int DEPTH = 3;
    private static final String ID = "id";
    private static final Map<String, TreeMap<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();

    private Store() {
    }

    /** 载入记录：{"实体": [{...}, ...], ...}，同 id 的记录被替换 */
    public static synchronized void load(JSONObject data) {
        for (String entity : data.keySet()) {
            MainEntityType type = Metadata.type(entity);
            TreeMap<Long, Map<String, Object>> table = writable(entity);
            JSONArray records = data.getJSONArray(entity);
            for (int i = 0; i < records.size(); i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(ID, null);
                putDefaults(type, row);
                for (Map.Entry<String, Object> entry : records.getJSONObject(i).entrySet()) {
                    FieldProp field = type.getField(entry.getKey());
                    Object value = plain(entry.getValue());
                    if (field != null && field.isReference()) {
                        value = toId(value);
                    } else if (field != null && !field.isMulti()) {
                        value = field.convert(value);
                    }
                    row.put(entry.getKey(), value);
                }
                Long id = toId(row.get(ID));
                id = id == null ? nextId(table) : id;
                row.put(ID, id);
                table.put(id, row);
            }
        }
    }

    /** 全部记录，形同 load 的输入，日期为 "yyyy-MM-dd HH:mm:ss" */
    public static synchronized JSONObject dump() {
        JSONObject data = new JSONObject(true);
        TABLES.forEach((name, table) -> {
            JSONArray records = new JSONArray();
            table.values().forEach(row -> records.add(toJson(row)));
            data.put(name, records);
        });
        return data;
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** 查询：fields 为逗号分隔的字段（"a.b"、"a_id" 都加载字段 a），空为全部字段 */
    public static synchronized DynamicObject[] query(String entity, String fields, QFilter[] filters) {
        MainEntityType type = Metadata.type(entity);
        Set<String> names = fieldNames(type, fields);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : table(entity).values()) {
            if (matches(entity, row, filters)) {
                result.add(read(type, row, names, 0));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** 按 id 顺序读出全部字段，不存在的跳过 */
    public static synchronized DynamicObject[] load(String entity, Object[] pks) {
        MainEntityType type = Metadata.type(entity);
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            Map<String, Object> row = table(entity).get(toId(pk));
            if (row != null) {
                result.add(read(type, row, null, 0));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** 被引用记录的副本；不存在时为只有 id 的对象 */
    public static synchronized DynamicObject reference(String entity, long id) {
        return reference(entity, id, 1);
    }

    /** 保存：新对象（id 为 0）取下一个 id 并带上元数据默认值；已有 id 的只覆盖对象上有的字段 */
    public static synchronized Object[] save(String entity, DynamicObject[] objs) {
        TreeMap<Long, Map<String, Object>> table = writable(entity);
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            long id = obj.getLong(ID);
            Map<String, Object> row = table.get(id);
            if (row == null) {
                if (id == 0L) {
                    id = nextId(table);
                    obj.set(ID, id);
                }
                row = new LinkedHashMap<>();
                row.put(ID, id);
                putDefaults(obj.getDataEntityType(), row);
                table.put(id, row);
            }
            for (Map.Entry<String, Object> entry : obj.standinValues().entrySet()) {
                if (!ID.equals(entry.getKey())) {
                    row.put(entry.getKey(), stored(entry.getValue()));
                }
            }
            ids[i] = id;
        }
        return ids;
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        table(entity).values().removeIf(row -> matches(entity, row, filters));
    }

    /** 带元数据默认值的新对象 */
    public static synchronized DynamicObject newObject(String entity) {
        MainEntityType type = Metadata.type(entity);
        DynamicObject obj = new DynamicObject(type);
        obj.standinValues().put(ID, 0L);
        putDefaults(type, obj.standinValues());
        return obj;
    }

    /** 元数据默认值 */
    private static void putDefaults(MainEntityType type, Map<String, Object> values) {
        for (IDataEntityProperty property : type.getProperties()) {
            Object defaultValue = ((FieldProp) property).getDefaultValue();
            if (defaultValue != null) {
                values.put(property.getName(), defaultValue);
            }
        }
    }

    private static TreeMap<Long, Map<String, Object>> table(String entity) {
        TreeMap<Long, Map<String, Object>> table = TABLES.get(Metadata.table(entity));
        return table == null ? new TreeMap<>() : table;
    }

    private static TreeMap<Long, Map<String, Object>> writable(String entity) {
        return TABLES.computeIfAbsent(Metadata.table(entity), name -> new TreeMap<>());
    }

    private static long nextId(TreeMap<Long, Map<String, Object>> table) {
        return table.isEmpty() ? 1L : table.lastKey() + 1L;
    }

    private static Set<String> fieldNames(MainEntityType type, String fields) {
        if (fields == null || fields.trim().isEmpty() || type.isSchemaless()) {
            return null;
        }
        Set<String> names = new HashSet<>();
        for (String entry : fields.split(",")) {
            String name = entry.trim();
            int dot = name.indexOf('.');
            name = dot > 0 ? name.substring(0, dot) : name;
            if (type.getField(name) == null && name.endsWith("_id")) {
                name = name.substring(0, name.length() - 3);
            }
            names.add(name);
        }
        return names;
    }

    private static DynamicObject reference(String entity, long id, int depth) {
        Map<String, Object> row = table(entity).get(id);
        MainEntityType type = Metadata.type(entity);
        if (row == null || depth > DEPTH) {
            DynamicObject bare = new DynamicObject(type);
            bare.standinValues().put(ID, id);
            return bare;
        }
        return read(type, row, null, depth);
    }

    /** 记录读成对象（副本）；names 为空时读全部字段 */
    private static DynamicObject read(MainEntityType type, Map<String, Object> row, Set<String> names, int depth) {
        DynamicObject obj = new DynamicObject(type);
        Map<String, Object> values = obj.standinValues();
        values.put(ID, row.get(ID));
        if (type.isSchemaless()) {
            row.forEach((name, value) -> values.put(name, loose(value)));
            return obj;
        }
        for (IDataEntityProperty property : type.getProperties()) {
            FieldProp field = (FieldProp) property;
            if (names != null && !names.contains(field.getName())) {
                continue;
            }
            Object value = row.get(field.getName());
            if (field.isReference()) {
                Long id = toId(value);
                value = id == null || id == 0L ? null : reference(field.getBaseEntityId(), id, depth + 1);
            } else {
                value = field.isMulti() ? rows(value) : copy(value);
            }
            values.put(field.getName(), value);
        }
        return obj;
    }

    /** 无模式实体的值：对象行读成无模式对象 */
    @SuppressWarnings("unchecked")
    private static Object loose(Object value) {
        if (value instanceof Map) {
            DynamicObject obj = new DynamicObject(new MainEntityType(""));
            ((Map<String, Object>) value).forEach((name, item) -> obj.standinValues().put(name, loose(item)));
            return obj;
        }
        if (value instanceof List && ((List<?>) value).stream().allMatch(Map.class::isInstance)) {
            return rows(value);
        }
        return copy(value);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObjectCollection rows(Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                rows.add((DynamicObject) loose(item));
            }
        }
        return rows;
    }

    private static Object copy(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(copy(item)));
            return list;
        }
        return value;
    }

    /** 对象中的值转为存储形式：引用存 id，行集合存行列表 */
    private static Object stored(Object value) {
        if (value instanceof DynamicObject) {
            long id = ((DynamicObject) value).getLong(ID);
            return id == 0L ? null : id;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                Map<String, Object> map = new LinkedHashMap<>();
                row.standinValues().forEach((name, item) -> map.put(name, stored(item)));
                rows.add(map);
            }
            return rows;
        }
        return copy(value);
    }

    private static boolean matches(String entity, Map<String, Object> row, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(path -> {
                List<Object> found = new ArrayList<>();
                collect(entity, row, path, found);
                return found;
            })) {
                return false;
            }
        }
        return true;
    }

    /** 沿属性路径收集记录中的值（经引用与行集合） */
    @SuppressWarnings("unchecked")
    private static void collect(String entity, Map<String, Object> row, String path, List<Object> found) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        MainEntityType type = Metadata.type(entity);
        FieldProp field = type.getField(head);
        if (field == null && head.endsWith("_id") && !row.containsKey(head)) {
            head = head.substring(0, head.length() - 3);
            field = type.getField(head);
            rest = rest == null ? ID : rest;
        }
        Object value = row.get(head);
        if (rest == null || value == null) {
            if (value instanceof List) {
                found.addAll((List<Object>) value);
            } else {
                found.add(value);
            }
        } else if (field != null && field.isReference()) {
            Map<String, Object> target = ID.equals(rest) ? null : table(field.getBaseEntityId()).get(toId(value));
            if (ID.equals(rest)) {
                found.add(value);
            } else if (target == null) {
                found.add(null);
            } else {
                collect(field.getBaseEntityId(), target, rest, found);
            }
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof Map) {
                    collect(null, (Map<String, Object>) item, rest, found);
                }
            }
        } else if (value instanceof Map) {
            collect(null, (Map<String, Object>) value, rest, found);
        } else {
            found.add(ID.equals(rest) ? value : null);
        }
    }

    /** JSON 值转为普通值：整数为 Long，对象为 Map，数组为 List */
    @SuppressWarnings("unchecked")
    private static Object plain(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((name, item) -> map.put(name, plain(item)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(plain(item)));
            return list;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Long toId(Object value) {
        if (value instanceof Map) {
            value = ((Map<String, Object>) value).get(ID);
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    private static Object toJson(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject(true);
            ((Map<?, ?>) value).forEach((name, item) -> json.put(String.valueOf(name), toJson(item)));
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            ((Collection<?>) value).forEach(item -> array.add(toJson(item)));
            return array;
        }
        return value;
    }
}
