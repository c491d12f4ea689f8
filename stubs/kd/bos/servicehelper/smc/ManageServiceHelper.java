// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.smc.ManageServiceHelper: system management; the stored apps marked disabled.
package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ManageServiceHelper {

    public static Set<String> getDisabledAppIds() {
        Set<String> ids = new HashSet<>();
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id", new QFilter("disabled", "=", true).toArray())) {
            ids.add(app.getString("id"));
        }
        return ids;
    }
}
