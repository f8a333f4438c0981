/* Stand-in for the host platform: the metadata loader - reads metadata/<id>.json from the classpath. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;

/**
 * 元数据：实体或表单的字段、所在表（extends 链的根）与操作。没有资源文件的实体为无模式类型。
 */
public final class Metadata {
    private static final JSONObject NONE = new JSONObject();
    private static final Map<String, JSONObject> SPECS = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Metadata() {
    }

    /** 实体或表单的类型（缓存） */
    public static synchronized MainEntityType type(String id) {
        String key = id == null ? "" : id;
        MainEntityType type = TYPES.get(key);
        if (type == null) {
            JSONObject spec = spec(key);
            if (spec == null) {
                type = new MainEntityType(key);
            } else {
                LinkedHashMap<String, IDataEntityProperty> fields = new LinkedHashMap<>();
                JSONObject fieldSpecs = spec.getJSONObject("fields");
                for (String name : fieldSpecs.keySet()) {
                    fields.put(name, property(name, fieldSpecs.get(name)));
                }
                type = new MainEntityType(key, fields);
            }
            TYPES.put(key, type);
        }
        return type;
    }

    /** 实体或表单数据所在的表：extends 链的根 */
    public static synchronized String table(String id) {
        JSONObject spec = spec(id == null ? "" : id);
        return spec == null ? (id == null ? "" : id) : spec.getString("table");
    }

    /** 表单的操作定义（kind, plugins, validators），没有时为 null */
    public static synchronized JSONObject operation(String form, String key) {
        JSONObject spec = spec(form);
        return spec == null ? null : spec.getJSONObject("operations").getJSONObject(key);
    }

    /** 合并 extends 链后的定义：fields, operations, table */
    private static JSONObject spec(String id) {
        JSONObject cached = SPECS.get(id);
        if (cached != null) {
            return cached == NONE ? null : cached;
        }
        JSONObject own = read(id);
        JSONObject resolved = null;
        if (own != null) {
            String parent = own.getString("extends");
            JSONObject base = parent == null ? null : spec(parent);
            JSONObject fields = new JSONObject(true);
            JSONObject operations = new JSONObject(true);
            if (base != null) {
                fields.putAll(base.getJSONObject("fields"));
                operations.putAll(base.getJSONObject("operations"));
            }
            if (own.getJSONObject("fields") != null) {
                fields.putAll(own.getJSONObject("fields"));
            }
            if (own.getJSONObject("operations") != null) {
                operations.putAll(own.getJSONObject("operations"));
            }
            resolved = new JSONObject(true);
            resolved.put("fields", fields);
            resolved.put("operations", operations);
            resolved.put("table", base != null ? base.getString("table") : (parent != null ? parent : id));
        }
        SPECS.put(id, resolved == null ? NONE : resolved);
        return resolved;
    }

    private static JSONObject read(String id) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("metadata/" + id + ".json", e);
        }
    }

    private static FieldProp property(String name, Object spec) {
        if (spec instanceof String) {
            return "basedata".equals(spec) || "mulbasedata".equals(spec)
                    ? new BasedataProp(name, (String) spec, null, null) : new FieldProp(name, (String) spec, null, null);
        }
        JSONObject field = (JSONObject) spec;
        String type = field.getString("type");
        String displayName = field.getString("name");
        if ("combo".equals(type)) {
            List<ValueMapItem> items = new ArrayList<>();
            JSONArray itemSpecs = field.getJSONArray("items");
            for (int i = 0; itemSpecs != null && i < itemSpecs.size(); i++) {
                JSONObject item = itemSpecs.getJSONObject(i);
                items.add(new ValueMapItem(item.getString("value"), item.getString("name")));
            }
            return new ComboProp(name, displayName, field.get("default"), items);
        }
        if ("basedata".equals(type) || "mulbasedata".equals(type)) {
            return new BasedataProp(name, type, displayName, field.getString("entity"));
        }
        return new FieldProp(name, type, displayName, field.get("default"));
    }
}
