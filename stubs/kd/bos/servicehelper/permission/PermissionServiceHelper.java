// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.permission.PermissionServiceHelper: administrators and granted permission items.
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    public static List<String> getUserBizApps(Long userId) {
        throw new UnsupportedOperationException("stand-in: PermissionServiceHelper.getUserBizApps not wired yet");
    }

    public static int checkPermission(long userId, String orgViewType, long orgId, String appId, String entity, String permItem) {
        return GRANTS.contains(userId + "/" + entity + "/" + permItem) ? 1 : 0;
    }
}
