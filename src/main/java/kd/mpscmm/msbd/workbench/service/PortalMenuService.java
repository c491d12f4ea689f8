/*
 * Reads menu rows from bos_devportal_appmenu through one shared query and field list, and converts
 * them to AppMenuInfo objects. Three reads filter these rows by app, and then by the qing flag,
 * the hidden flag, or the user's form grants from perm_userapp. One more method records the
 * current user's latest use of an app in bos_portal_recentapp. The service holds no state; the
 * page cache passed to the constructor is not kept.
 */
package kd.mpscmm.msbd.workbench.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 门户菜单服务：应用的菜单、轻分析菜单、隐藏菜单，以及最近使用的应用
 */
public class PortalMenuService {

    private static final String APP_MENU = "bos_devportal_appmenu";

    /**
     * Every menu query uses this field list, so toMenuInfo and the filters can read any of these
     * columns.
     */
    private static final String MENU_FIELDS = "id, app, parent, name, form, link, menutype, seq, icon, description, qing, hidden";

    private static final String RECENT_APP = "bos_portal_recentapp";

    public PortalMenuService(IPageCache pageCache) {
    }

    /**
     * 应用的轻分析菜单
     */
    public List<AppMenuInfo> getQingMenuArray(String appId) {
        List<AppMenuInfo> qingMenus = new ArrayList<>();
        // Qing menus are not filtered by permission or by the hidden flag.
        for (DynamicObject menu : queryMenus(new QFilter("app", "=", appId).and("qing", "=", Boolean.TRUE))) {
            qingMenus.add(toMenuInfo(menu));
        }
        return qingMenus;
    }

    /**
     * 记录当前用户最近使用的应用
     */
    public void addCurrentUseApp(String appId) {
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("user", "=", userId).and("bizapp", "=", appId);
        // An existing record for this user and app is reused, so only its usetime changes.
        DynamicObject recentApp = BusinessDataServiceHelper.loadSingle(RECENT_APP, "usetime", filter.toArray());
        // With no record, a new one is built; appId must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        if (recentApp == null) {
            recentApp = new DynamicObject(EntityMetadataCache.getDataEntityType(RECENT_APP));
            recentApp.set("user", userId);
            recentApp.set("bizapp", Long.valueOf(appId));
        }
        // The usetime is set on both new and reused records before the single save.
        recentApp.set("usetime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{recentApp});
    }

    /**
     * 各应用下隐藏的菜单：应用ID → 菜单ID
     */
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(long userId, Set<String> bizAppIds) {
        Map<String, Set<String>> hideMenuIds = new HashMap<>();
        for (DynamicObject menu : queryMenus(new QFilter("app", "in", bizAppIds).and("hidden", "=", Boolean.TRUE))) {
            // Apps with no hidden menus get no key at all, so callers must treat a missing app as
            // an empty set.
            hideMenuIds.computeIfAbsent(menu.getString("app"), k -> new HashSet<>()).add(menu.getString("id"));
        }
        return hideMenuIds;
    }

    /**
     * 用户在应用下有权限的菜单：没有表单的菜单（分组、链接），以及用户被授权表单的菜单
     * @param visibleOnly 只取未隐藏的菜单
     */
    public List<AppMenuInfo> getHasPermMenuByAppId(long userId, String appId, boolean visibleOnly) {
        Set<String> permForms = new HashSet<>();
        QFilter permFilter = new QFilter("user", "=", userId).and("bizapp", "=", appId);
        // Collects the form ids granted to the user in this app; a menu that opens a form is kept
        // only if its form is in this set.
        for (DynamicObject perm : QueryServiceHelper.query("perm_userapp", "form", permFilter.toArray())) {
            permForms.add(perm.getString("form"));
        }
        List<AppMenuInfo> menus = new ArrayList<>();
        for (DynamicObject menu : queryMenus(new QFilter("app", "=", appId))) {
            String formId = menu.getString("form");
            // With visibleOnly false, hidden menus are kept too; a menu whose form is blank passes
            // without any grant.
            if ((!visibleOnly || !menu.getBoolean("hidden"))
                    && (StringUtils.isBlank(formId) || permForms.contains(formId))) {
                menus.add(toMenuInfo(menu));
            }
        }
        return menus;
    }

    private static List<DynamicObject> queryMenus(QFilter filter) {
        return QueryServiceHelper.query(APP_MENU, MENU_FIELDS, filter.toArray());
    }

    private static AppMenuInfo toMenuInfo(DynamicObject menu) {
        AppMenuInfo menuInfo = new AppMenuInfo();
        String appId = menu.getString("app");
        menuInfo.setId(menu.getString("id"));
        menuInfo.setAppId(appId);
        // 一级菜单的上级为应用
        menuInfo.setParentId(menu.getLong("parent") == 0L ? appId : menu.getString("parent"));
        // The plain name and description strings are each wrapped in a new LocaleString.
        menuInfo.setName(new LocaleString(menu.getString("name")));
        menuInfo.setFormId(menu.getString("form"));
        menuInfo.setLinkUrl(menu.getString("link"));
        menuInfo.setMenuType(menu.getString("menutype"));
        // seq is cast straight to Integer, so a null seq stays null and any other type throws
        // ClassCastException.
        menuInfo.setSeq((Integer) menu.get("seq"));
        menuInfo.setShortcutIcon(menu.getString("icon"));
        menuInfo.setDescription(new LocaleString(menu.getString("description")));
        return menuInfo;
    }
}
