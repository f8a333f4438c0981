/* Stand-in for the host platform: a query condition (property, compare, value), AND-joined with others. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

/**
 * 查询条件：比较符 =, !=, in, not in, >, <, >=, <=；值宽松比较（数字按数值，引用按 id，文本与数字按文本，布尔与 1/0）
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /**
     * stand-in：记录是否满足条件；valuesOf 给出沿属性路径找到的值（多值时任一满足即可）
     */
    public boolean test(Function<String, List<Object>> valuesOf) {
        boolean matched = false;
        for (Object found : valuesOf.apply(property)) {
            if (compare(found)) {
                matched = true;
                break;
            }
        }
        for (QFilter filter : ands) {
            matched = matched && filter.test(valuesOf);
        }
        return matched;
    }

    private boolean compare(Object found) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return eq(found, value);
            case "!=":
            case "<>":
                return !eq(found, value);
            case "in":
                return values().stream().anyMatch(item -> eq(found, item));
            case "not in":
                return values().stream().noneMatch(item -> eq(found, item));
            case ">":
                return found != null && value != null && order(found, value) > 0;
            case "<":
                return found != null && value != null && order(found, value) < 0;
            case ">=":
                return found != null && value != null && order(found, value) >= 0;
            case "<=":
                return found != null && value != null && order(found, value) <= 0;
            default:
                // Comparisons such as like, is null and is not null end up here and throw a
                // KDBizException in this stub. The platform's QFilter accepts those operators,
                // which its QCP constants list.
                throw new KDBizException("不支持的比较符：" + cp);
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static boolean eq(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = bool(a);
            return x != null && x.equals(bool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return order(a, b) == 0;
        }
        if (number(a) != null && number(b) != null) {
            return number(a).compareTo(number(b)) == 0;
        }
        return a.toString().equals(b.toString());
    }

    /** 布尔的文本/数字形式，无法识别时为 null */
    private static Boolean bool(Object value) {
        String text = value.toString();
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        return "0".equals(text) || "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
    }

    private static int order(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a instanceof Date || b instanceof Date) {
            return FieldProp.toDate(a).compareTo(FieldProp.toDate(b));
        }
        if (number(a) != null && number(b) != null) {
            return number(a).compareTo(number(b));
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
