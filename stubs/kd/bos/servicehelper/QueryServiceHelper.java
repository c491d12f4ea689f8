// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.QueryServiceHelper: flat queries over the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Orm;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Orm.query(EntityMetadataCache.getDataEntityType(entity), selectFields, filters, null, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Orm.query(EntityMetadataCache.getDataEntityType(entity), selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Orm.load(EntityMetadataCache.getDataEntityType(entity), filters, null, 1).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> keys = new ArrayList<>();
        for (DynamicObject obj : Orm.load(EntityMetadataCache.getDataEntityType(entity), filters, orderBy, top)) {
            keys.add(obj.getPkValue());
        }
        return keys;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(Orm.query(EntityMetadataCache.getDataEntityType(entity), selectFields, filters, orderBy, -1));
    }
}
