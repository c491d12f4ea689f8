// Stand-in for the Kingdee Cosmic class kd.bos.data.BusinessDataReader: business data reading.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public class BusinessDataReader {

    /** Loads the referenced base data of every field, in the header and the entries. */
    public static void loadRefence(Object[] dataEntities, Object dataEntityType) {
        for (Object dataEntity : dataEntities) {
            load((DynamicObject) dataEntity);
        }
    }

    private static void load(DynamicObject obj) {
        EntityType type = obj.getDataEntityType();
        for (String key : type.getFields().keySet()) {
            obj.get(key);
        }
        for (EntityType entry : type.getEntries()) {
            for (DynamicObject row : obj.getDynamicObjectCollection(entry.getName())) {
                load(row);
            }
        }
    }
}
