// Stand-in for the Kingdee Cosmic class kd.bos.entity.DBVersion: platform and application versions; an application's is its bos_devportal_bizapp version.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Host;

public class DBVersion {
    private static String ver;

    static {
        Host.onReset(() -> ver = null);
    }

    /** The platform's version (the engine's setting). */
    public static void setVer(String version) {
        ver = version;
    }

    public static String getVer() {
        return ver;
    }

    public static String getAppVer(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "version", new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : app.getString("version");
    }
}
