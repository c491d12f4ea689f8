// Stand-in engine: a field of an entity read from metadata (key, column, type, referenced entity, caption).
package kd.bos.standin;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;

public class Field implements IDataEntityProperty {
    public final String key;
    public final String column;
    /** text, longtext, mltext, combo, int, long, decimal, boolean, date, basedata */
    public final String type;
    public final String ref;
    public final String caption;
    public final EntityType owner;

    public Field(String key, String column, String type, String ref, String caption, EntityType owner) {
        this.key = key;
        this.column = column;
        this.type = type;
        this.ref = ref;
        this.caption = caption;
        this.owner = owner;
    }

    @Override
    public String getName() {
        return key;
    }
}
