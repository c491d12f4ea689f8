// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.permission.PermissionServiceHelper: permission checks.
package kd.bos.servicehelper.permission;

import java.util.List;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        throw new UnsupportedOperationException("stand-in: PermissionServiceHelper.isAdminUser not wired yet");
    }

    public static boolean isAdminUser(Long userId, String adminType) {
        throw new UnsupportedOperationException("stand-in: PermissionServiceHelper.isAdminUser not wired yet");
    }

    public static List<String> getUserBizApps(Long userId) {
        throw new UnsupportedOperationException("stand-in: PermissionServiceHelper.getUserBizApps not wired yet");
    }

    public static int checkPermission(long userId, String orgViewType, long orgId, String appId, String entity, String permItem) {
        throw new UnsupportedOperationException("stand-in: PermissionServiceHelper.checkPermission not wired yet");
    }
}
