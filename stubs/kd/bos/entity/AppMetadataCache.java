// Stand-in for the Kingdee Cosmic class kd.bos.entity.AppMetadataCache: application metadata cache.
package kd.bos.entity;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumberOrId) {
        throw new UnsupportedOperationException("stand-in: AppMetadataCache.getAppInfo not wired yet");
    }

    public static String getAppNumberById(String appId) {
        throw new UnsupportedOperationException("stand-in: AppMetadataCache.getAppNumberById not wired yet");
    }

    public static AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        throw new UnsupportedOperationException("stand-in: AppMetadataCache.getAppMenuInfo not wired yet");
    }
}
