// Stand-in for the Kingdee Cosmic class kd.bos.entity.EntityTypeUtil: lists the filterable fields of an entity and its entries.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.standin.Field;

public class EntityTypeUtil {
    /** Header fields by key, entry fields as entry.key; so are their captions. */
    public List<FilterField> getFilterFields(MainEntityType type, boolean onlyPhysical) {
        List<FilterField> result = new ArrayList<>();
        for (EntityType entity : type.getAllEntities().values()) {
            String prefix = entity == type ? "" : entity.getName() + ".";
            for (Object f : entity.getFields().values()) {
                Field field = (Field) f;
                result.add(new FilterField(entity.getName(), prefix + field.key, prefix + field.caption));
            }
        }
        return result;
    }
}
