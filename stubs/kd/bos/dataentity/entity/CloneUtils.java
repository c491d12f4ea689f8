// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.entity.CloneUtils: deep copy of a data row.
package kd.bos.dataentity.entity;

import kd.bos.entity.EntityType;

public class CloneUtils {
    private final boolean clearPrimaryKey;

    /**
     * onlyDbProperty is ignored in this stub, unlike Cosmic, where it limits the copy to
     * database-backed properties.
     */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKey) {
        this.clearPrimaryKey = clearPrimaryKey;
    }

    public Object clone(DynamicObject source) {
        EntityType type = source.getDataEntityType();
        DynamicObject copy = new DynamicObject(type);
        for (String key : type.getFields().keySet()) {
            if (source.raw(key) != null) {
                copy.set(key, source.raw(key));
            }
        }
        if (!clearPrimaryKey) {
            copy.set("id", source.getPkValue());
        }
        if (source.raw("seq") != null) {
            copy.set("seq", source.raw("seq"));
        }
        for (EntityType entry : type.getEntries()) {
            for (DynamicObject row : source.getDynamicObjectCollection(entry.getName())) {
                copy.getDynamicObjectCollection(entry.getName()).add((DynamicObject) clone(row));
            }
        }
        return copy;
    }
}
