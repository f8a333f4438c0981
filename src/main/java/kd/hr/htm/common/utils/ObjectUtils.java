/*
 * Object helpers: isEmpty counts null, blank text, empty collections and maps, and references with
 * id 0 as empty; getObjectFromJSONStr parses JSON text into the given type, null for blank text.
 */
package kd.hr.htm.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 离职通用对象工具
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * 空值判断：null、空白文本、空集合或空 Map，以及 id 为 0 的引用对象都算空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof DynamicObject) {
            Object pk = ((DynamicObject) obj).getPkValue();
            return pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L);
        }
        return false;
    }

    /**
     * 把 JSON 文本转成指定类型的对象，空白文本返回 null
     */
    public static <T> T getObjectFromJSONStr(String jsonStr, Class<T> clazz) {
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(jsonStr, clazz);
    }
}
