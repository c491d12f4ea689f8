// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.BusinessDataServiceHelper: loads whole data rows from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Orm;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pkValues, MainEntityType type) {
        return Orm.load(type, new QFilter[]{new QFilter("id", "in", pkValues)}, null, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null, -1);
    }

    /**
     * Ignores selectFields and loads every field, unlike the platform, which fills only the named
     * fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Orm.load(EntityMetadataCache.getDataEntityType(entity), filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = Orm.load(EntityMetadataCache.getDataEntityType(entity), filters, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectFields) {
        // No cache: reads the store on each call.
        return Orm.loadById(EntityMetadataCache.getDataEntityType(entity), Long.valueOf(pk.toString()));
    }
}
