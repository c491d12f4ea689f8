// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.basedata.BaseDataRefrenceHelper: base data reference checks.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

public class BaseDataRefrenceHelper {

    /** Whether a stored row of any entity (header or entry; views aside) refers to this row through a base-data field. */
    public static boolean isRefrenced(String entity, Object pkValue) {
        for (String number : Meta.all()) {
            Meta meta = Meta.get(number);
            for (EntityType type : meta.entity.getAllEntities().values()) {
                for (IDataEntityProperty property : type.getFields().values()) {
                    if (meta.view == null && type.getTable() != null && property instanceof BasedataProp
                            && entity.equals(((BasedataProp) property).getBaseEntityId())
                            && !Store.query("SELECT 1 FROM " + type.getTable() + " WHERE " + ((BasedataProp) property).column
                            + " = ? LIMIT 1", pkValue).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
