// Stand-in for the Kingdee Cosmic class kd.bos.db.DB: ids and raw SQL on the store.
package kd.bos.db;

import java.util.List;

import kd.bos.standin.Store;

public class DB {
    public static long genGlobalLongId() {
        return Store.newId();
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        Store.batch(sql, params);
        return new int[params.size()];
    }
}
