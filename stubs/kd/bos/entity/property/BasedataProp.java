// Stand-in for the Kingdee Cosmic class kd.bos.entity.property.BasedataProp: a field referring to base data.
package kd.bos.entity.property;

import kd.bos.entity.EntityType;
import kd.bos.standin.Field;

public class BasedataProp extends Field {
    public BasedataProp(String key, String column, String ref, String caption, EntityType owner) {
        super(key, column, "basedata", ref, caption, owner);
    }

    public String getBaseEntityId() {
        return ref;
    }
}
