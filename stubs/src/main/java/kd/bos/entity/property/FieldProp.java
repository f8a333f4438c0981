/* Stand-in for the host platform: a plain field of an entity (text, number, date, boolean, status ...). */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;

/**
 * 字段属性：名称、类型（text, long, integer, decimal, boolean, date, combo, billstatus, basedata, mulbasedata）、
 * 显示名称、默认值
 */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final LocaleString displayName;
    private final Object defaultValue;

    public FieldProp(String name, String type, String displayName, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    /** 默认值（已按类型转换），没有时为 null */
    public Object getDefaultValue() {
        return convert(defaultValue);
    }

    /** 把值转成本字段类型的值（引用类字段原样返回） */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case "long":
            case "integer":
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                String text = value.toString().trim();
                return text.isEmpty() ? null : new BigDecimal(text).longValue();
            case "decimal":
                String dec = value.toString().trim();
                return dec.isEmpty() ? null : new BigDecimal(dec);
            case "boolean":
                if (value instanceof Boolean) {
                    return value;
                }
                return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
            case "date":
                return toDate(value);
            case "text":
            case "combo":
            case "billstatus":
                return value.toString();
            default:
                return value;
        }
    }

    /** Date、毫秒数或 "yyyy-MM-dd[ HH:mm:ss]" 文本转为日期 */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return value == null ? null : new Date(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new KDBizException("日期格式错误：" + text);
        }
    }

    /** 引用的实体（基础资料字段），其他字段为 null */
    public String getBaseEntityId() {
        return null;
    }

    /** 是否为引用另一实体的单值字段 */
    public boolean isReference() {
        return "basedata".equals(type);
    }

    /** 是否为多选基础资料（行集合） */
    public boolean isMulti() {
        return "mulbasedata".equals(type);
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
