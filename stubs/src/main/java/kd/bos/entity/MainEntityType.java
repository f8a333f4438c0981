/* Stand-in for the host platform: the type of an entity or form (its name and fields, from standin.Metadata). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

/**
 * 实体类型；没有元数据的实体为无模式类型（任意字段）
 */
public class MainEntityType {
    private final String name;
    private final LinkedHashMap<String, IDataEntityProperty> fields;

    /** 无模式类型 */
    public MainEntityType(String name) {
        this(name, null);
    }

    public MainEntityType(String name, LinkedHashMap<String, IDataEntityProperty> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public LinkedHashMap<String, IDataEntityProperty> getAllFields() {
        return fields == null ? new LinkedHashMap<>() : new LinkedHashMap<>(fields);
    }

    public List<IDataEntityProperty> getProperties() {
        return fields == null ? new ArrayList<>() : new ArrayList<>(fields.values());
    }

    /** stand-in：是否没有元数据 */
    public boolean isSchemaless() {
        return fields == null;
    }

    /** stand-in：字段，没有时为 null */
    public FieldProp getField(String fieldName) {
        return fields == null ? null : (FieldProp) fields.get(fieldName);
    }

    @Override
    public String toString() {
        return name;
    }
}
