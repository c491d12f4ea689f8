// Stand-in for the Kingdee Cosmic class kd.bos.entity.gray.AppGroupUtils: the gray-release application groups a user belongs to.
package kd.bos.entity.gray;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppGroupUtils {

    public static List<String> getAppGroups(Long userId) {
        List<String> groups = new ArrayList<>();
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "appgroups", new QFilter("id", "=", userId).toArray());
        String appGroups = user == null ? null : user.getString("appgroups");
        for (String group : appGroups == null ? new String[0] : appGroups.split(",")) {
            if (!group.trim().isEmpty()) {
                groups.add(group.trim());
            }
        }
        return groups;
    }
}
