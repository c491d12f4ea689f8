/*
 * Base plugin for workbench cards whose configurations live in the parent home page's page cache,
 * as one JSON map from card id to config map. After data binding, a card looks up its own entry by
 * its cardId custom parameter. Subclasses then filter that entry against the menus the current
 * user may open across their business apps, and refresh the card from it. An update parses the
 * whole map, replaces this card's entry and writes the full map back, so all cards share one
 * serialized copy.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mpscmm.msbd.workbench.service.PortalMenuService;
import kd.mpscmm.msbd.workbench.util.CardUtils;

/**
 * 工作台卡片插件基类：卡片配置保存在工作台首页的页面缓存中（卡片标识 → 卡片配置）
 */
public class GridCardPlugin extends AbstractFormPlugin {

    /** 默认卡片标题，由子类在 initialize 中赋值 */
    protected LocaleString lstrDefaultTitle;

    protected String TITLE_DEFAULT;

    /**
     * Used as the card title when a config being saved has no title; see updateCurCardConfigMap.
     */
    protected String TITLE_MAPENTRYSTR_DEFAULT;

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 卡片加载：按用户有权限的菜单过滤配置，再刷新卡片
        Map<String, String> cardInfo = this.getCurCardConfigMap();
        // The same map object goes to both calls, so a subclass filter that edits it changes what
        // refreshCard receives.
        this.doFilterCardConfig(cardInfo, this.getHasPermMenuIds());
        this.refreshCard(cardInfo);
    }

    /**
     * 按配置刷新卡片内容，由子类实现
     */
    protected void refreshCard(Map<String, String> cardInfo) {
    }

    /**
     * 按用户有权限的菜单过滤卡片配置，由子类实现
     */
    public void doFilterCardConfig(Map<String, String> configMap, Set<String> hasPermMenuIds) {
    }

    protected IPageCache getParentPageCache() {
        return this.getView().getParentView().getPageCache();
    }

    /**
     * Design mode holds only when the parent cache stores exactly "true"; a missing key means
     * false.
     */
    protected boolean isDesignMode() {
        return "true".equals(this.getParentPageCache().get(CardUtils.CACHE_DESIGNMODE));
    }

    protected String getCardId() {
        return (String) this.getView().getFormShowParameter().getCustomParam(CardUtils.CARD_ID);
    }

    /**
     * A card with no cached entry gets an empty map that is not in the cache; edits to it persist
     * only through updateCurCardConfigMap.
     */
    protected Map<String, String> getCurCardConfigMap() {
        Map<String, String> cardConfigMap = this.getAllCardConfigMap().get(this.getCardId());
        return cardConfigMap == null ? new HashMap<>() : cardConfigMap;
    }

    protected void updateCurCardConfigMap(Map<String, String> cardConfigMap) {
        Map<String, Map<String, String>> allConfigMap = this.getAllCardConfigMap();
        // putIfAbsent keeps an existing title and adds the default only when the key is absent.
        cardConfigMap.putIfAbsent(CardUtils.CARD_TITLE, TITLE_MAPENTRYSTR_DEFAULT);
        allConfigMap.put(this.getCardId(), cardConfigMap);
        // The whole map is serialized again and written back, overwriting every card's entry in
        // the shared cache string.
        this.getParentPageCache().put(CardUtils.CACHE_CARDCONFIGS, SerializationUtils.toJsonString(allConfigMap));
    }

    protected Map<String, Map<String, String>> getAllCardConfigMap() {
        String configStr = this.getParentPageCache().get(CardUtils.CACHE_CARDCONFIGS);
        // With no cache entry, an empty ordered map is returned instead of null.
        if (configStr == null) {
            return new LinkedHashMap<>();
        }
        // Parsing into a LinkedHashMap keeps the cards in the order of the cached JSON.
        return JSON.parseObject(configStr, new TypeReference<LinkedHashMap<String, Map<String, String>>>() {
        });
    }

    /**
     * 用户在其可用应用中有权限的菜单
     */
    private Set<String> getHasPermMenuIds() {
        long userId = RequestContext.get().getCurrUserId();
        // The menu service is given this card's own page cache, not the parent's.
        PortalMenuService menuService = new PortalMenuService(this.getPageCache());
        Set<String> menuIds = new HashSet<>();
        // Visible, permitted menu ids are gathered over every business app of the user; an id that
        // repeats across apps is kept once by the set.
        for (String appId : PermissionServiceHelper.getUserBizApps(userId)) {
            for (AppMenuInfo menu : menuService.getHasPermMenuByAppId(userId, appId, true)) {
                menuIds.add(menu.getId());
            }
        }
        return menuIds;
    }
}
