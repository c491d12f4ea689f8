// Stand-in for the Kingdee Cosmic class kd.bos.entity.EntityType: an entity or one of its entries, with its table and fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.standin.Field;

public class EntityType {
    private final String name;
    private final String table;
    private final EntityType parent;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    private final List<EntityType> entries = new ArrayList<>();

    public EntityType(String name, String table, EntityType parent) {
        this.name = name;
        this.table = table;
        this.parent = parent;
        if (parent != null) {
            parent.entries.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    public String getTable() {
        return table;
    }

    public EntityType getParent() {
        return parent;
    }

    public List<EntityType> getEntries() {
        return entries;
    }

    public Field field(String key) {
        return (Field) fields.get(key);
    }

    public EntityType entry(String key) {
        for (EntityType entry : entries) {
            if (entry.name.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /** The primary key column: FID for the header, FENTRYID for an entry, FDETAILID for a sub-entry. */
    public String pkColumn() {
        return parent == null ? "FID" : parent.parent == null ? "FENTRYID" : "FDETAILID";
    }
}
