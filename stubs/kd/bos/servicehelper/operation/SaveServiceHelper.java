// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.operation.SaveServiceHelper: writes data rows to the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Orm;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Orm.save(obj);
        }
        return objs;
    }
}
