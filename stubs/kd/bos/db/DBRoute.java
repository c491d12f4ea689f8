// Stand-in for the Kingdee Cosmic class kd.bos.db.DBRoute: names a database; the stand-in has one.
package kd.bos.db;

public class DBRoute {
    private static final DBRoute ONLY = new DBRoute();

    public static DBRoute of(String routeKey) {
        return ONLY;
    }
}
