// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.entity.DynamicObject: one data row of an entity, its entries and references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.standin.Field;
import kd.bos.standin.Meta;
import kd.bos.standin.Orm;

public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String prop) {
        Field field = type.field(prop);
        if (values.containsKey(prop)) {
            Object value = values.get(prop);
            if (field != null && "basedata".equals(field.type) && value != null && !(value instanceof DynamicObject)) {
                long id = Long.parseLong(value.toString());
                value = id == 0L ? null : Orm.loadById(Meta.get(field.ref).entity, id);
                values.put(prop, value);
            }
            return value;
        }
        if ("id".equals(prop)) {
            return 0L;
        }
        if (field != null) {
            return defaultValue(field.type);
        }
        if (type.entry(prop) != null) {
            DynamicObjectCollection rows = new DynamicObjectCollection(type.entry(prop), this);
            values.put(prop, rows);
            return rows;
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            Object head = get(prop.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(prop.substring(dot + 1)) : null;
        }
        if (prop.endsWith("_id") && type.field(prop.substring(0, prop.length() - 3)) != null) {
            Object ref = values.get(prop.substring(0, prop.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref == null ? 0L : ref;
        }
        if ("seq".equals(prop) && type.getParent() != null) {
            return 0;
        }
        if (type.getFields().isEmpty() && type.getEntries().isEmpty()) {
            return null;
        }
        throw new IllegalArgumentException("No property " + prop + " in " + type.getName());
    }

    private static Object defaultValue(String fieldType) {
        switch (fieldType) {
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "int":
                return 0;
            case "long":
                return 0L;
            default:
                return null;
        }
    }

    public void set(String prop, Object value) {
        if (type.field(prop) == null && type.entry(prop) == null && !"id".equals(prop) && !"seq".equals(prop)
                && !(type.getFields().isEmpty() && type.getEntries().isEmpty())) {
            throw new IllegalArgumentException("No property " + prop + " in " + type.getName());
        }
        values.put(prop, value);
    }

    public String getString(String prop) {
        Object value = get(prop);
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String prop) {
        Object value = get(prop);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String prop) {
        Object value = get(prop);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String prop) {
        Object value = get(prop);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String prop) {
        return (DynamicObject) get(prop);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        return (DynamicObjectCollection) get(prop);
    }

    /** The value as stored, without loading a reference. */
    public Object raw(String prop) {
        return values.get(prop);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
