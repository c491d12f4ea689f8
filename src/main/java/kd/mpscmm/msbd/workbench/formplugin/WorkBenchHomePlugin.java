/*
 * Chooses the workbench scheme for this form and writes its id, type, layout and card
 * configurations into this page's cache. It then opens each card form inside the grid container.
 * Up to three scheme lookups run, stopping at the first hit, and each is limited to this form
 * number, enabled schemes and the current org mode. Cards open only after the config map is
 * cached, because their plugins read it from this page as the parent cache.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.workbench.constant.SchemeType;
import kd.mpscmm.msbd.workbench.util.CardUtils;

/**
 * 工作台首页：加载当前用户的工作台方案，在卡片容器中打开方案的卡片
 */
public class WorkBenchHomePlugin extends AbstractFormPlugin {

    private static final String GRID_CONTAINER = "gridcontainerap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // This page's form id is the form number that schemes are matched on.
        String formNum = showParameter.getFormId();
        // 当前方案：个性化方案，其次业务组方案，最后全局方案
        DynamicObject scheme = this.loadScheme(formNum, SchemeType.UserScheme,
                new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
        // The group step accepts only the cached ids of enabled group schemes for this form.
        if (scheme == null) {
            scheme = this.loadScheme(formNum, SchemeType.GroupScheme, new QFilter("id", "in", CardUtils.getShareSchemeIds(formNum)));
        }
        if (scheme == null) {
            // The global step adds no filter beyond the common ones in loadScheme.
            scheme = this.loadScheme(formNum, SchemeType.SysDefScheme, null);
        }
        if (scheme == null) {
            // With no scheme at all, a tip is shown and nothing is cached or opened.
            this.getView().showTipNotification(ResManager.loadKDString("没有可用的工作台方案。", "WorkBenchHomePlugin_0",
                    "mpscmm-msbd-workbench", new Object[0]));
            return;
        }
        IPageCache pageCache = this.getPageCache();
        pageCache.put(CardUtils.CUR_SCHEME, scheme.getPkValue().toString());
        pageCache.put(CardUtils.CUR_SCHEME_TYPE, scheme.getString("schemetype"));
        pageCache.put(CardUtils.CACHE_LAYOUT, scheme.getString("layout"));
        // The flag is written only when designMode is Boolean TRUE; otherwise the key stays unset,
        // which cards read as false.
        if (Boolean.TRUE.equals(showParameter.getCustomParam("designMode"))) {
            pageCache.put(CardUtils.CACHE_DESIGNMODE, "true");
        }
        Map<String, Map<String, String>> cardConfigs = new LinkedHashMap<>();
        for (DynamicObject card : BusinessDataServiceHelper.load("msbd_workbench_cardconf", "cardid, config, cardtitle",
                new QFilter("scheme", "=", scheme.getPkValue()).toArray())) {
            Map<String, String> cardConfig = new HashMap<>();
            cardConfig.put(CardUtils.CARD_FORM, card.getString("cardid"));
            cardConfig.put(CardUtils.CONFIG, card.getString("config"));
            LocaleString title = (LocaleString) card.get("cardtitle");
            // An empty title adds no cardtitle key, so a card falls back to its default title.
            if (!title.isEmpty()) {
                cardConfig.put(CardUtils.CARD_TITLE, CardUtils.getMapEntryStrFromLocaleString(title));
            }
            // Keyed by the card record's primary key, which each card form later receives as its
            // cardId.
            cardConfigs.put(card.getPkValue().toString(), cardConfig);
        }
        // Stored as one JSON string in the shape that GridCardPlugin parses back.
        pageCache.put(CardUtils.CACHE_CARDCONFIGS, SerializationUtils.toJsonString(cardConfigs));
        // 卡片读取首页缓存，缓存就绪后再打开
        for (Map.Entry<String, Map<String, String>> cardConfig : cardConfigs.entrySet()) {
            FormShowParameter cardParameter = new FormShowParameter();
            cardParameter.setFormId(cardConfig.getValue().get(CardUtils.CARD_FORM));
            cardParameter.setCustomParam(CardUtils.CARD_ID, cardConfig.getKey());
            // Each card opens inside the GRID_CONTAINER control rather than as its own window.
            cardParameter.getOpenStyle().setShowType(ShowType.InContainer);
            cardParameter.getOpenStyle().setTargetKey(GRID_CONTAINER);
            this.getView().showForm(cardParameter);
        }
    }

    private DynamicObject loadScheme(String formNum, SchemeType schemeType, QFilter filter) {
        // Every lookup matches the form number, the requested type code, enable = true and the org
        // mode from convertModeType.
        QFilter schemeFilter = new QFilter("formnum.number", "=", formNum)
                .and("schemetype", "=", schemeType.getValue())
                .and("enable", "=", Boolean.TRUE)
                .and("ismultiorg", "=", CardUtils.convertModeType());
        // Only schemetype and layout are loaded; an extra filter, when given, is passed as a
        // second QFilter in the array.
        return BusinessDataServiceHelper.loadSingle("msbd_wrokbench_scheme", "schemetype, layout",
                filter == null ? schemeFilter.toArray() : new QFilter[]{schemeFilter, filter});
    }
}
