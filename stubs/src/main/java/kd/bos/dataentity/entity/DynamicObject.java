/* Stand-in for the host platform: a data entity (map-backed, typed by its entity's metadata). */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import standin.Store;

/**
 * 数据包：按字段名存值。名称可带点号经引用读取（"person.name"），"x_id" 为引用 x 的 id；
 * 有元数据的实体只接受其字段名，没有元数据的实体接受任意名称。
 */
public class DynamicObject {
    private static final String ID = "id";
    private static final String ID_SUFFIX = "_id";
    private final MainEntityType dataEntityType;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object getPkValue() {
        return get(ID);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            // 无模式实体中以 id 保存的引用
            return head != null && !(head instanceof Collection) && ID.equals(rest) ? head : null;
        }
        if (ID.equals(name)) {
            Object id = values.get(ID);
            return id == null ? Long.valueOf(0L) : id;
        }
        if (dataEntityType.isSchemaless() && values.containsKey(name)) {
            return values.get(name);
        }
        if (dataEntityType.getField(name) != null) {
            return values.get(name);
        }
        String ref = referenceOf(name);
        if (ref != null) {
            Object target = values.get(ref);
            return target instanceof DynamicObject ? ((DynamicObject) target).getPkValue() : Long.valueOf(0L);
        }
        if (dataEntityType.isSchemaless()) {
            return null;
        }
        throw unknownField(name);
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (!(head instanceof DynamicObject)) {
                throw new KDBizException(dataEntityType.getName() + "." + name.substring(0, dot) + " 为空，无法赋值");
            }
            ((DynamicObject) head).set(name.substring(dot + 1), value);
            return;
        }
        if (ID.equals(name)) {
            values.put(ID, toId(value));
            return;
        }
        if (dataEntityType.isSchemaless()) {
            values.put(name, value);
            return;
        }
        FieldProp field = dataEntityType.getField(name);
        if (field == null) {
            String ref = referenceOf(name);
            if (ref == null) {
                throw unknownField(name);
            }
            name = ref;
            field = dataEntityType.getField(ref);
        }
        values.put(name, coerce(field, value));
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong(ID);
        }
        return toId(value);
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return FieldProp.toDate(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            set(name, rows);
            return rows;
        }
        return (DynamicObjectCollection) value;
    }

    /** stand-in：字段值（已加载的字段），供存储与打印使用 */
    public Map<String, Object> standinValues() {
        return values;
    }

    /** "x_id" 中引用字段 x 的名称，不是这种形式时为 null */
    private String referenceOf(String name) {
        if (!name.endsWith(ID_SUFFIX) || name.length() <= ID_SUFFIX.length()) {
            return null;
        }
        String base = name.substring(0, name.length() - ID_SUFFIX.length());
        if (dataEntityType.isSchemaless()) {
            return base;
        }
        FieldProp field = dataEntityType.getField(base);
        return field != null && field.isReference() ? base : null;
    }

    private Object coerce(FieldProp field, Object value) {
        if (field.isReference()) {
            if (value == null || value instanceof DynamicObject) {
                return value;
            }
            long id = toId(value);
            return id == 0L ? null : Store.reference(field.getBaseEntityId(), id);
        }
        if (field.isMulti()) {
            if (value == null || value instanceof DynamicObjectCollection) {
                return value;
            }
            return new DynamicObjectCollection(((Collection<?>) value).stream()
                    .map(DynamicObject.class::cast).collect(Collectors.toList()));
        }
        return field.convert(value);
    }

    private static long toId(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong(ID);
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    private KDBizException unknownField(String name) {
        return new KDBizException("实体“" + dataEntityType.getName() + "”没有字段“" + name + "”");
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + brief(values);
    }

    private static String brief(Map<String, Object> map) {
        return map.entrySet().stream().map(e -> e.getKey() + "=" + brief(e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    private static String brief(Object value) {
        if (value instanceof DynamicObject) {
            return "#" + ((DynamicObject) value).getPkValue();
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(row -> brief(row.values))
                    .collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }
}
