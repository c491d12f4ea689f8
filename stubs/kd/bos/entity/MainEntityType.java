// Stand-in for the Kingdee Cosmic class kd.bos.entity.MainEntityType: the header entity of a form or bill.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.standin.Field;

public class MainEntityType extends EntityType {
    private final String dbRouteKey;

    public MainEntityType(String name, String table, String dbRouteKey) {
        super(name, table, null);
        this.dbRouteKey = dbRouteKey;
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (EntityType entry : type.getEntries()) {
            collect(entry, all);
        }
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    /** The field of this key in the header or any entry. */
    public Field findField(String key) {
        for (EntityType type : getAllEntities().values()) {
            Field field = type.field(key);
            if (field != null) {
                return field;
            }
        }
        return null;
    }
}
