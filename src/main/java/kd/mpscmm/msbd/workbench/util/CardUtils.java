/*
 * Reads and writes workbench schemes and their card configurations, and defines the page-cache
 * keys and config-map keys shared by the home page and card plugins. saveWorkBenchInfo saves the
 * layout to a scheme, replaces all of that scheme's card rows and points the parent page cache at
 * the saved scheme. For user schemes it first reuses or derives the user's own scheme. The static
 * helpers check customizability and modify rights, and read hidden or blacklisted menus. They also
 * derive the org mode and cache the ids of enabled group schemes for each form number in the
 * distributed cache.
 */
package kd.mpscmm.msbd.workbench.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.msbd.workbench.constant.SchemeType;

/**
 * 工作台卡片工具：工作台方案及其卡片配置的读写
 */
public class CardUtils {

    /** 首页页面缓存：当前方案ID、方案类型、布局、全部卡片配置（卡片标识 → 卡片配置）、设计模式 */
    public static final String CUR_SCHEME = "pgCache_currentScheme";
    public static final String CUR_SCHEME_TYPE = "pgCache_currentSchemeType";
    public static final String CACHE_LAYOUT = "pgCache_layout";
    public static final String CACHE_CARDCONFIGS = "pgCache_cardConfigs";
    public static final String CACHE_DESIGNMODE = "pgCache_designMode";
    /** 卡片的自定义参数：卡片标识 */
    public static final String CARD_ID = "cardId";
    /** 卡片配置的键：卡片表单、配置（JSON）、标题（多语言JSON） */
    public static final String CARD_FORM = "cardid";
    public static final String CONFIG = "config";
    public static final String CARD_TITLE = "cardtitle";

    private static final String SCHEME = "msbd_wrokbench_scheme";
    private static final String CARD_CONF = "msbd_workbench_cardconf";
    private static final String APP_MENU = "bos_devportal_appmenu";
    // 方案的修改权限项、隐藏菜单的公共参数
    private static final String MODIFY_PERM = "modify";
    private static final String HIDE_MENUS_PARAM = "hidemenus";

    // 业务组方案ID缓存的键前缀
    private static final String SHARE_IDS_CACHE = "msbd_workbench_shareschemeids_";

    /**
     * The parent home page cache: the current scheme id is read from it and the saved scheme's id
     * and type are written back.
     */
    private final IPageCache parentPageCache;

    public CardUtils(IFormView parentView, IPageCache parentPageCache, IDataModel parentModel, Log logger) {
        this.parentPageCache = parentPageCache;
    }

    /**
     * 保存布局和全部卡片配置：全局、业务组方案保存到给定方案，否则保存到用户的个性化方案（首次保存时由当前方案生成），首页随之指向该方案
     */
    public void saveWorkBenchInfo(SchemeType schemeType, String layout, Map<String, Map<String, String>> cardsConfig, Long schemeId, String formNum) {
        long userId = RequestContext.get().getCurrUserId();
        boolean userScheme = SchemeType.UserScheme == schemeType;
        // A user scheme comes from getUserScheme and may be new and unsaved; any other type loads
        // the given schemeId with only the fields changed here.
        DynamicObject scheme = userScheme ? this.getUserScheme(userId)
                : BusinessDataServiceHelper.loadSingle(SCHEME, "layout, modifier, modifytime, schemetype", new QFilter("id", "=", schemeId).toArray());
        scheme.set("layout", layout);
        scheme.set("modifier", userId);
        scheme.set("modifytime", new Date());
        // The scheme is saved first, and its primary key is read only afterwards, for the card
        // rows.
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        Object id = scheme.getPkValue();
        // 卡片配置整体替换
        MainEntityType cardType = EntityMetadataCache.getDataEntityType(CARD_CONF);
        DBRoute route = DBRoute.of(cardType.getDBRouteKey());
        // One parameter row carries the scheme id to both delete statements.
        List<Object[]> params = Collections.singletonList(new Object[]{id});
        // Localized rows go first because their subquery finds them through the main card rows,
        // which the second statement deletes.
        DB.executeBatch(route, "DELETE FROM t_msbd_workbenchcardconf_l WHERE FID IN (SELECT FID FROM t_msbd_workbenchcardconf WHERE FSCHEMEID = ?)", params);
        DB.executeBatch(route, "DELETE FROM t_msbd_workbenchcardconf WHERE FSCHEMEID = ?", params);
        List<DynamicObject> cards = new ArrayList<>();
        // Only the config values are used; the map keys are dropped and each card becomes a new
        // row.
        for (Map<String, String> cardConfig : cardsConfig.values()) {
            DynamicObject card = new DynamicObject(cardType);
            card.set("scheme", id);
            // Cards of a user scheme record the user; cards of other schemes store 0.
            card.set("user", userScheme ? userId : 0L);
            card.set("cardid", cardConfig.get(CARD_FORM));
            card.set("config", cardConfig.get(CONFIG));
            // A blank title leaves cardtitle unset; otherwise the JSON string is parsed back into
            // a LocaleString, the reverse of getMapEntryStrFromLocaleString.
            if (StringUtils.isNotBlank(cardConfig.get(CARD_TITLE))) {
                card.set("cardtitle", JSON.parseObject(cardConfig.get(CARD_TITLE), LocaleString.class));
            }
            cards.add(card);
        }
        SaveServiceHelper.save(cards.toArray(new DynamicObject[0]));
        // From now on the parent cache names the saved scheme, so the first user save moves the
        // page from a shared scheme to the new user scheme.
        parentPageCache.put(CUR_SCHEME, id.toString());
        parentPageCache.put(CUR_SCHEME_TYPE, scheme.getString("schemetype"));
    }

    /**
     * 用户的个性化方案：当前方案即是，否则由当前方案生成
     */
    private DynamicObject getUserScheme(long userId) {
        String curSchemeId = parentPageCache.get(CUR_SCHEME);
        // A blank id means no current scheme; otherwise the id must parse as a long.
        DynamicObject curScheme = StringUtils.isBlank(curSchemeId) ? null
                : BusinessDataServiceHelper.loadSingle(SCHEME, "*", new QFilter("id", "=", Long.valueOf(curSchemeId)).toArray());
        // The current scheme is reused only when its schemetype is the user code "2".
        if (curScheme != null && SchemeType.UserScheme.getValue().equals(curScheme.getString("schemetype"))) {
            return curScheme;
        }
        DynamicObject scheme = new DynamicObject(EntityMetadataCache.getDataEntityType(SCHEME));
        // number, name, bizapp and formnum are copied from the current scheme when there is one;
        // the caller sets the layout.
        if (curScheme != null) {
            for (String key : new String[]{"number", "name", "bizapp", "formnum"}) {
                scheme.set(key, curScheme.get(key));
            }
        }
        scheme.set("schemetype", SchemeType.UserScheme.getValue());
        // The new scheme takes the current org mode, which the home page's scheme lookup filters
        // on.
        scheme.set("ismultiorg", convertModeType());
        scheme.set("enable", Boolean.TRUE);
        scheme.set("customable", Boolean.TRUE);
        scheme.set("user", userId);
        // The home page finds user schemes by creator, so the creator must be this user.
        scheme.set("creator", userId);
        scheme.set("createtime", new Date());
        // Returned unsaved; saveWorkBenchInfo saves it.
        return scheme;
    }

    public static String getMapEntryStrFromLocaleString(LocaleString localeString) {
        // Produces the JSON title string that card configs hold under CARD_TITLE.
        return SerializationUtils.toJsonString(localeString);
    }

    /**
     * 当前方案是否允许个性化，不允许时提示
     */
    public static boolean checkCurSchemeCustomizable(String curSchemeId, IFormView view) {
        // No current scheme counts as customizable.
        if (StringUtils.isBlank(curSchemeId)) {
            return true;
        }
        DynamicObject scheme = QueryServiceHelper.queryOne(SCHEME, "customable", new QFilter("id", "=", Long.valueOf(curSchemeId)).toArray());
        // An id with no scheme row also counts as customizable; only customable = false shows the
        // tip and returns false.
        if (scheme == null || scheme.getBoolean("customable")) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("当前方案不允许个性化设置。", "CardUtils_0", "mpscmm-msbd-workbench", new Object[0]));
        return false;
    }

    public static String getNewLayoutInMainpageCache(IFormView parentView) {
        return parentView.getPageCache().get(CACHE_LAYOUT);
    }

    /**
     * 卡片容器的当前布局：卡片不改变布局，即首页缓存的布局
     */
    public static String getNewLayout(IFormView parentView, String gridContainerKey) {
        return getNewLayoutInMainpageCache(parentView);
    }

    /**
     * 卡片配置中的入口：菜单ID → 入口信息，按配置顺序；以JSON字符串保存的入口信息也转为Map
     */
    public static Map<String, Object> getDetailConfigMap(Map<String, String> cardConfigMap) {
        Map<String, Object> configMap = new LinkedHashMap<>();
        // A null map or a blank config gives an empty map.
        String config = cardConfigMap == null ? null : cardConfigMap.get(CONFIG);
        if (StringUtils.isNotBlank(config)) {
            // OrderedField keeps the JSON key order during parsing; values held as JSON strings
            // are parsed a second time into objects, and other values pass through unchanged.
            for (Map.Entry<String, Object> entry : JSON.parseObject(config, Feature.OrderedField).entrySet()) {
                Object launchInfo = entry.getValue();
                configMap.put(entry.getKey(), launchInfo instanceof String ? JSON.parseObject((String) launchInfo) : launchInfo);
            }
        }
        return configMap;
    }

    /**
     * 是否有工作台方案的修改权限
     */
    public static boolean checkHasModifySchemeRight(Long userId) {
        // Checks the modify permission on the scheme entity in the msbd app against bos_org with
        // org id 0; only a result of 1 counts as granted.
        return PermissionServiceHelper.checkPermission(userId, "bos_org", 0L, "msbd", SCHEME, MODIFY_PERM) == 1;
    }

    /**
     * 系统参数中设置的隐藏菜单（逗号分隔的菜单ID）
     */
    public static List<String> getHideMenus() {
        List<String> hideMenus = new ArrayList<>();
        Object param = SystemParamServiceHelper.loadPublicParameterFromCache(HIDE_MENUS_PARAM);
        // A missing parameter gives an empty list; blank pieces are skipped and the rest trimmed,
        // so "a, ,b" gives [a, b].
        for (String menuId : param == null ? new String[0] : param.toString().split(",")) {
            if (StringUtils.isNotBlank(menuId)) {
                hideMenus.add(menuId.trim());
            }
        }
        return hideMenus;
    }

    /**
     * 产品黑名单中的应用菜单
     */
    public static List<String> getProductBlackMenus(String appNum) {
        List<String> menuIds = new ArrayList<>();
        // Menus are matched by app number, not app id, and must be flagged productblack.
        QFilter filter = new QFilter("app.number", "=", appNum).and("productblack", "=", Boolean.TRUE);
        for (DynamicObject menu : QueryServiceHelper.query(APP_MENU, "id", filter.toArray())) {
            menuIds.add(menu.getString("id"));
        }
        return menuIds;
    }

    /**
     * 综合版模式：多组织为"1"，单组织为"0"（方案的 ismultiorg 取此值）
     */
    public static String convertModeType() {
        // Asks for at most two org primary keys: more than one means multi-org "1", otherwise "0",
        // including when no org exists.
        return QueryServiceHelper.queryPrimaryKeys("bos_org", null, null, 2).size() > 1 ? "1" : "0";
    }

    /**
     * 当前模式下已启用的业务组方案ID，按表单编码缓存（表单编码为空时为不关联表单的方案）
     */
    public static List<Long> getShareSchemeIds(String formNum) {
        DistributeCache cache = CacheFactory.getCommonCacheFactory().getDistributeCache();
        // A null form number maps to the same key as an empty one, so both share one cached list.
        String cacheKey = SHARE_IDS_CACHE + (formNum == null ? "" : formNum);
        String idsStr = cache.get(cacheKey);
        // Any cached string, including an empty list, is returned without a query.
        if (idsStr != null) {
            return SerializationUtils.fromJsonStringToList(idsStr, Long.class);
        }
        QFilter filter = new QFilter("schemetype", "=", SchemeType.GroupScheme.getValue())
                .and("enable", "=", Boolean.TRUE).and("ismultiorg", "=", convertModeType());
        // The form condition is added to the same filter; the no-form case tests the formnum
        // reference for 0 instead of a form number.
        filter.and(StringUtils.isEmpty(formNum) ? new QFilter("formnum", "=", 0L) : new QFilter("formnum.number", "=", formNum));
        List<Long> ids = new ArrayList<>();
        for (DynamicObject scheme : QueryServiceHelper.query("msbd_wrokbench_scheme", "id", filter.toArray())) {
            ids.add(scheme.getLong("id"));
        }
        // The result is cached under the same key even when empty, so later calls skip the query.
        cache.put(cacheKey, SerializationUtils.toJsonString(ids));
        return ids;
    }

    /**
     * Drops the cached id list for a form number, using the same null-to-empty key rule, so the
     * next getShareSchemeIds call queries again.
     */
    public static void removeShareIdsCache(String formNum) {
        CacheFactory.getCommonCacheFactory().getDistributeCache().remove(SHARE_IDS_CACHE + (formNum == null ? "" : formNum));
    }
}
