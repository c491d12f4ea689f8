// Stand-in for the Kingdee Cosmic class kd.bos.entity.AppMetadataCache: application metadata cache, read from the stored apps and menus.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumberOrId) {
        DynamicObject app = app(appNumberOrId);
        if (app == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setId(app.getString("id"));
        info.setVisible(app.getBoolean("visible"));
        info.setDeployStatus(app.getString("deploystatus"));
        info.setUserType(app.getString("usertype"));
        return info;
    }

    public static String getAppNumberById(String appId) {
        DynamicObject app = app(appId);
        return app == null ? null : app.getString("number");
    }

    /** A menu of the app's metadata; light-analysis menus are not part of it. */
    public static AppMenuInfo getAppMenuInfo(String appNumber, String menuId) {
        DynamicObject menu = QueryServiceHelper.queryOne("bos_devportal_appmenu", "id, app, name, form, icon, description",
                new QFilter[]{new QFilter("app.number", "=", appNumber), new QFilter("id", "=", menuId), new QFilter("qing", "=", false)});
        if (menu == null) {
            return null;
        }
        AppMenuInfo info = new AppMenuInfo();
        info.setId(menu.getString("id"));
        info.setAppId(menu.getString("app"));
        info.setName(new LocaleString(menu.getString("name")));
        info.setFormId(menu.getString("form"));
        info.setShortcutIcon(menu.getString("icon"));
        info.setDescription(new LocaleString(menu.getString("description")));
        return info;
    }

    private static DynamicObject app(String appNumberOrId) {
        return QueryServiceHelper.queryOne("bos_devportal_bizapp", "id, number, visible, deploystatus, usertype",
                new QFilter("id", "=", appNumberOrId).or("number", "=", appNumberOrId).toArray());
    }
}
