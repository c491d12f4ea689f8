// Stand-in for the Kingdee Cosmic class kd.bos.permission.service.PermissionServiceImpl: permission service; the app black list is the stored apps marked so.
package kd.bos.permission.service;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceImpl {

    public Set<String> getAppBlackSet(Long userId) {
        Set<String> ids = new HashSet<>();
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id", new QFilter("blacklist", "=", true).toArray())) {
            ids.add(app.getString("id"));
        }
        return ids;
    }
}
