// Stand-in for the Kingdee Cosmic class kd.bos.entity.property.DecimalProp: a decimal field.
package kd.bos.entity.property;

import kd.bos.entity.EntityType;
import kd.bos.standin.Field;

public class DecimalProp extends Field {
    public DecimalProp(String key, String column, String caption, EntityType owner) {
        super(key, column, "decimal", null, caption, owner);
    }
}
