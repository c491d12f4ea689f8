// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.permission.PermissionServiceHelper: administrators and granted permission items.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.Host;

public class PermissionServiceHelper {
    private static final Map<Long, String> ADMINS = new HashMap<>();
    private static final Set<String> GRANTS = new HashSet<>();

    static {
        Host.onReset(() -> {
            ADMINS.clear();
            GRANTS.clear();
        });
    }

    /** Makes the user an administrator of this type (the engine's setting). */
    public static void setAdmin(long userId, String adminType) {
        ADMINS.put(userId, adminType);
    }

    /** Grants the user a permission item on an entity (the engine's setting). */
    public static void grant(long userId, String entity, String permItem) {
        GRANTS.add(userId + "/" + entity + "/" + permItem);
    }

    public static boolean isAdminUser(long userId) {
        return ADMINS.containsKey(userId);
    }

    public static boolean isAdminUser(Long userId, String adminType) {
        return adminType.equals(ADMINS.get(userId));
    }

    /** The apps the user may use: those of the user's stored app permissions. */
    public static List<String> getUserBizApps(Long userId) {
        List<String> apps = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_userapp", "bizapp", new QFilter("user", "=", userId).toArray())) {
            if (!apps.contains(row.getString("bizapp"))) {
                apps.add(row.getString("bizapp"));
            }
        }
        return apps;
    }

    public static int checkPermission(long userId, String orgViewType, long orgId, String appId, String entity, String permItem) {
        return GRANTS.contains(userId + "/" + entity + "/" + permItem) ? 1 : 0;
    }
}
