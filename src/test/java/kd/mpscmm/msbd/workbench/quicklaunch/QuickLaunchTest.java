/*
 * Tests the quick-launch card on the workbench homepage and its configuration dialog: which scheme
 * the homepage loads, which menu launches survive visibility and permission filters, how launches
 * that are added or deleted get saved, and how the dialog's cloud and app tree, menu cards and
 * link form behave. setUp creates users 2 and 3, one cloud, the homepage form meta and an app with
 * an order and a request menu that user 2 may use, then logs in as user 2. Helpers build schemes
 * whose single card config is a JSON object of launches keyed by menu id, and read back what the
 * homepage caches or the database holds.
 */
package kd.mpscmm.msbd.workbench.quicklaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.lang.Lang;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

public class QuickLaunchTest {
    /**
     * HOME is the homepage form number and CARD the card id written into each scheme's card config
     * row.
     */
    private static final String HOME = "msbd_workbench_home";
    private static final String CARD = "msbd_card_quicklaunch";
    /**
     * User 2 receives every permission row and is the creator of every scheme; user 3 has neither
     * and no app groups.
     */
    private static final long USER = 2L;

    /**
     * Ids from these fields reappear in control keys (vectorap plus menu id) and in config keys,
     * so assertions build expected values from them.
     */
    private DynamicObject cloud;
    private DynamicObject form;
    private DynamicObject pm;
    private String order;
    private String request;

    @Before
    public void setUp() {
        Host.reset();
        Host.create("bos_user", "id", USER, "number", "u2", "appgroups", "g1");
        Host.create("bos_user", "id", 3L, "number", "u3");
        cloud = Host.create("bos_devportal_bizcloud", "number", "scm", "name", "供应链云");
        form = Host.create("bos_formmeta", "number", HOME, "name", "工作台");
        pm = app("pm", "采购管理");
        order = menu(pm, "采购订单", "pm_purorderbill");
        request = menu(pm, "采购申请", "pm_purapplybill");
        permit(pm, "pm_purorderbill", "pm_purapplybill");
        RequestContext.get().setUser(USER, "1");
    }

    // ---- the homepage ----

    @Test
    public void homepageLoadsPersonalElseGroupElseGlobalSchemeAndShowsItsLaunches() {
        // Scheme type 0 is the global scheme, 1 the group scheme and 2 the personal one; with only
        // global and group present the group scheme's launch is shown.
        scheme("0", true, launches(menu(order), link("https://www.kingdee.com", "金蝶")));
        Object group = scheme("1", true, launches(menu(request))).getPkValue();
        assertEquals(Arrays.asList("采购申请"), launchNames(card(openHome())));

        // A personal scheme becomes the current one, recorded in the page cache by id and by type
        // 2.
        Object personal = scheme("2", true, launches(menu(order), link("https://www.kingdee.com", "金蝶"))).getPkValue();
        FormView home = openHome();
        assertEquals(personal.toString(), home.pageCache.get("pgCache_currentScheme"));
        assertEquals("2", home.pageCache.get("pgCache_currentSchemeType"));
        FormView card = card(home);
        assertEquals("gridcontainerap", card.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(Arrays.asList("采购订单", "金蝶"), launchNames(card));

        // User 3 did not create the personal scheme, so the group scheme is loaded; after
        // Host.reset no scheme exists and only a tip appears.
        RequestContext.get().setUser(3L, "1");
        assertEquals(group.toString(), openHome().pageCache.get("pgCache_currentScheme"));
        Host.reset();
        assertEquals(Arrays.asList("没有可用的工作台方案。"), openHome().tips);
    }

    @Test
    public void hiddenDisabledAndUnpermittedMenusAreLeftOut() {
        // Each app or menu here breaks one rule: a disabled app, user type 3, deploy status 1, a
        // hidden menu, a menu listed in the hidemenus public parameter and a menu without a
        // permission row. The others are granted permission afterwards, so only their rule can
        // drop them.
        DynamicObject disabled = app("im", "库存管理", "disabled", true);
        DynamicObject otherUsers = app("sm", "销售管理", "usertype", "3");
        DynamicObject undeployed = app("mm", "生产管理", "deploystatus", "1");
        String hidden = menu(pm, "采购变更", "pm_purchange", "hidden", true);
        String hiddenByParam = menu(pm, "采购退货", "pm_purreturn");
        String unpermitted = menu(pm, "采购合同", "pm_contract");
        SystemParamServiceHelper.setPublicParameter("hidemenus", hiddenByParam);
        scheme("2", true, launches(menu(order), menu(hidden), menu(hiddenByParam), menu(unpermitted),
                menu(menu(disabled, "入库单", "im_purinbill")), menu(menu(otherUsers, "销售订单", "sm_salorder")),
                menu(menu(undeployed, "生产工单", "mm_mo"))));
        permit(pm, "pm_purchange", "pm_purreturn");
        permit(disabled, "im_purinbill");
        permit(otherUsers, "sm_salorder");
        permit(undeployed, "mm_mo");

        // Only the order menu passes every filter.
        assertEquals(Arrays.asList("采购订单"), launchNames(card(openHome())));
    }

    // ---- adding launches ----

    @Test
    public void addedLaunchesAreSavedIntoAPersonalSchemeAndShownWhenTheHomepageIsOpenedAgain() {
        Object global = scheme("0", true, launches(menu(order))).getPkValue();
        FormView home = openHome();
        FormView card = card(home);
        // The dialog's count starts at 1 because the current launch is already selected; cancel
        // closes it and the card is unchanged.
        card.click("addbtn");
        FormView dialog = card.lastShown();
        assertEquals("msbd_card_quicklaunch_cof", dialog.getNumber());
        assertEquals("1", ((Label) dialog.getControl("label_count")).getText());
        dialog.click("vectorap" + request);
        dialog.click("btncancel");
        assertTrue(dialog.closed);
        assertEquals(Arrays.asList("采购订单"), launchNames(card));
        card.click("addbtn");
        dialog = card.lastShown();
        // Clicking an already selected menu deselects it, so OK leaves only the request launch.
        dialog.click("vectorap" + request);
        dialog.click("vectorap" + order);
        dialog.click("btnok");

        assertEquals(Arrays.asList("采购申请"), launchNames(card));
        // User 2 has no modify right on schemes, so no question is asked and the change goes into
        // a new personal scheme with the default card title, while the global scheme keeps its
        // launch.
        assertTrue(card.confirms.isEmpty());
        String personal = home.pageCache.get("pgCache_currentScheme");
        assertFalse(global.toString().equals(personal));
        assertEquals("2", home.pageCache.get("pgCache_currentSchemeType"));
        assertEquals(Arrays.asList(request), savedMenus(personal));
        assertEquals("快速发起", QueryServiceHelper.queryOne("msbd_workbench_cardconf", "cardtitle",
                new QFilter("scheme", "=", Long.valueOf(personal)).toArray()).getString("cardtitle"));
        assertEquals(Arrays.asList(order), savedMenus(global));
        assertEquals(Arrays.asList("采购申请"), launchNames(card(openHome())));
    }

    @Test
    public void yesSavesTheCurrentSchemeNoAPersonalSchemeCancelTakesTheLaunchesBack() {
        Object global = scheme("0", true, launches(menu(order))).getPkValue();
        String contract = menu(pm, "采购合同", "pm_contract");
        permit(pm, "pm_contract");
        // With modify rights on msbd_wrokbench_scheme, adding a launch asks whether to change the
        // current scheme or a personal one.
        PermissionServiceHelper.grant(USER, "msbd_wrokbench_scheme", "modify");

        FormView card = addThroughDialog(request);
        FormView home = (FormView) card.getParentView();
        assertEquals(Arrays.asList("您有权设置首页布局，直接修改当前方案还是修改个性化方案？"), card.confirms);
        // Cancel restores the cached launches and writes nothing, and the same holds for a link
        // added through the dialog.
        card.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(Arrays.asList(order), cachedMenus(home));
        assertEquals(Arrays.asList(order), savedMenus(global));
        card = card(home);
        assertEquals(Arrays.asList("采购订单"), launchNames(card));
        card.click("addbtn");
        FormView dialog = card.lastShown();
        assertEquals("1", ((Label) dialog.getControl("label_count")).getText());
        dialog.clickListbox("listboxap", "link");
        dialog.setValue("url", "http://intranet.example.com/kb");
        dialog.setValue("title", "知识库");
        dialog.click("btnok");
        card.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(Arrays.asList(order), cachedMenus(home));

        card = addThroughDialog(request);
        // Yes writes into the global scheme; No then creates a personal scheme holding the global
        // launches plus the new one and leaves the global scheme as it was.
        card.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Arrays.asList(order, request), savedMenus(global));

        card = addThroughDialog(contract);
        card.answerConfirm(MessageBoxResult.No);
        String personal = card.getParentView().getPageCache().get("pgCache_currentScheme");
        assertEquals(Arrays.asList(order, request, contract), savedMenus(personal));
        assertEquals(Arrays.asList(order, request), savedMenus(global));
    }

    @Test
    public void aSchemeThatMayNotBeCustomisedOpensNoDialog() {
        // With customable false the add button only shows a tip.
        scheme("0", false, launches(menu(order)));
        FormView card = card(openHome());
        card.click("addbtn");
        assertNull(card.lastShown());
        assertEquals(Arrays.asList("当前方案不允许个性化设置。"), card.tips);
    }

    // ---- opening a launch ----

    @Test
    public void clickingALaunchOpensItsMenuFormQingMenuOrLinkAndRecordsTheApp() {
        String qing = menu(pm, "采购分析", "qing_analysis", "qing", true);
        permit(pm, "qing_analysis");
        scheme("2", true, launches(menu(order), menu(qing), link("https://www.kingdee.com", "金蝶")));
        FormView card = card(openHome());

        // Launches are clicked by 1-based position: a menu opens its form, a qing menu its form
        // and a link its URL; a single recent-app row is recorded for the app.
        card.click("iconap1");
        card.click("iconap2");
        card.click("iconap3");
        assertEquals("pm_purorderbill", card.shownForms.get(0).getNumber());
        assertEquals("qing_analysis", card.shownForms.get(1).getNumber());
        assertEquals(Arrays.asList("https://www.kingdee.com"), card.openedUrls);
        assertEquals(1, QueryServiceHelper.query("bos_portal_recentapp", "usetime",
                new QFilter("user", "=", USER).and("bizapp", "=", pm.getPkValue()).toArray()).size());

        // The link title has only a zh_CN value, so under English its label name is null, yet
        // clicking it still opens the URL.
        Lang.set(Lang.en_US);
        card = card(openHome());
        assertEquals(Arrays.asList("采购订单", "采购分析", null), launchNames(card));
        card.click("iconap3");
        assertEquals(Arrays.asList("https://www.kingdee.com"), card.openedUrls);
    }

    @Test
    public void aLinkAddedThroughTheDialogKeepsItsIconAndTitle() {
        Object personal = scheme("2", true, launches(menu(order))).getPkValue();
        FormView card = card(openHome());
        card.click("addbtn");
        FormView dialog = card.lastShown();
        // Switching the listbox to link shows the link form; icon_link opens an icon picker whose
        // choice is carried back into the dialog.
        dialog.clickListbox("listboxap", "link");
        dialog.click("icon_link");
        FormView picker = dialog.lastShown();
        picker.setValue("icon", "/icons/pc/entrance/kingdee_48_48.png");
        picker.click("btnok");
        dialog.setValue("url", "https://www.kingdee.com");
        dialog.setValue("title", "金蝶");
        dialog.click("btnok");

        assertEquals(Arrays.asList("采购订单", "金蝶"), launchNames(card));
        // The saved config holds the new link under netadress2, with its URL, icon and a title
        // stored as a JSON object of language values.
        Map<String, Object> saved = savedConfig(personal.toString());
        JSONObject link = JSON.parseObject(saved.get("netadress2").toString());
        assertEquals("https://www.kingdee.com", link.getString("cache_linkUrl"));
        assertEquals("/icons/pc/entrance/kingdee_48_48.png", link.getString("cache_linkIcon"));
        assertEquals("金蝶", JSON.parseObject(link.getString("cache_linkTitle")).getString("zh_CN"));
    }

    // ---- design mode ----

    @Test
    public void inDesignModeALaunchCanBeDeleted() {
        scheme("2", true, launches(menu(order), menu(request)));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(HOME);
        // The designMode parameter enables delete icons; icon_del1 removes the first launch from
        // both the card and the cached config.
        parameter.setCustomParam("designMode", true);
        FormView home = Host.open(parameter);
        FormView card = card(home);

        card.click("icon_del1");
        assertEquals(Arrays.asList("采购申请"), launchNames(card));
        assertEquals(Arrays.asList(request), cachedMenus(home));
    }

    // ---- the configuration dialog ----

    @Test
    public void theDialogOffersTheCloudsAndAppsTheUserMayUseAndTheFirstAppsMenus() {
        // Besides pm, only gray (group g1 matches user 2's app groups) and hr (alluserapp) are
        // expected in the tree; g2, the blacklisted app, the permitted ladder app, fi without
        // permission or alluserapp, the disabled app and the user-type 3 app are left out.
        DynamicObject gray = app("gray", "灰度应用", "graygroup", "g1");
        DynamicObject other = app("im", "库存管理", "graygroup", "g2");
        DynamicObject black = app("bl", "黑名单应用", "blacklist", true);
        DynamicObject ladder = app("ladder", "私有云应用");
        app("fi", "财务");
        app("hr", "人力", "alluserapp", true);
        permit(app("im2", "停用应用", "disabled", true), "x");
        permit(app("sm", "其他用户类型的应用", "usertype", "3"), "x");
        for (DynamicObject app : new DynamicObject[]{gray, other, black, ladder}) {
            permit(app, "x");
        }
        // A cloud without usable apps adds no node, so the tree has one root.
        Host.create("bos_devportal_bizcloud", "number", "empty", "name", "空云");
        FormView dialog = openDialog();

        TreeView tree = dialog.getControl("tree_cloudappmenu");
        assertEquals(1, tree.getNodes().size());
        List<String> apps = new ArrayList<>();
        for (TreeNode node : tree.getNodes().get(0).getChildren()) {
            apps.add(node.getText());
        }
        assertEquals(Arrays.asList("采购管理", "人力", "灰度应用"), apps);
        // The first app is focused and its menu cards are shown without any click.
        assertEquals(pm.getPkValue().toString(), tree.getTreeState().getFocusNode().get("id"));
        assertTrue(controlKeys(dialog.getControl("flexpanel_menucards")).contains("vectorap" + order));
    }

    @Test
    public void clickingAnAppShowsItsPermittedMenusAndTheSelectorsToggleTheCount() {
        DynamicObject im = app("im", "库存管理");
        // A menu of type 2 acts as a folder: its card key is the bare menu id and its child menus
        // appear inside it.
        String folder = menu(im, "入库", null, "menutype", "2");
        String inbill = menu(im, "采购入库单", "im_purinbill", "parent", Long.parseLong(folder), "seq", 2);
        String other = menu(im, "其他入库单", "im_otherinbill", "parent", Long.parseLong(folder));
        String black = menu(im, "旧入库单", "im_oldinbill", "productblack", true);
        String unpermitted = menu(im, "调拨单", "im_transbill");
        permit(im, "im_purinbill", "im_otherinbill", "im_oldinbill");
        FormView dialog = openDialog();
        dialog.clickTreeNode("tree_cloudappmenu", im.getPkValue().toString());

        List<String> keys = controlKeys(dialog.getControl("flexpanel_menucards"));
        assertTrue(keys.containsAll(Arrays.asList(folder, "vectorap" + inbill, "vectorap" + other)));
        // Menus of other apps, productblack menus and menus without permission are not offered.
        assertFalse(keys.contains("vectorap" + order) || keys.contains("vectorap" + black) || keys.contains("vectorap" + unpermitted));
        Label count = dialog.getControl("label_count");
        // Each click toggles a menu's selection and the count follows: two selected, then one.
        dialog.click("vectorap" + inbill);
        dialog.click("vectorap" + other);
        assertEquals("2", count.getText());
        dialog.click("vectorap" + other);
        assertEquals("1", count.getText());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSearchBoxFocusesTheFirstMatchingNodeAndAMenuPickedThenComesBackUnderIt() {
        DynamicObject im = app("im", "库存管理");
        String inbill = menu(im, "采购入库单", "im_purinbill");
        permit(im, "im_purinbill");
        FormView dialog = openDialog();
        // The search focuses the first matching node and shows that app's menus; the menu picked
        // there is returned with its app id.
        dialog.search("treenodesearch", "库存");
        TreeView tree = dialog.getControl("tree_cloudappmenu");
        assertEquals(im.getPkValue().toString(), tree.getTreeState().getFocusNode().get("id"));
        List<String> keys = controlKeys(dialog.getControl("flexpanel_menucards"));
        assertTrue(keys.contains("vectorap" + inbill) && !keys.contains("vectorap" + order));
        dialog.click("vectorap" + inbill);
        dialog.click("btnok");
        Map<String, Object> menu = ((List<Map<String, Object>>) dialog.returnedData).get(0);
        assertEquals(inbill, menu.get("cache_sel_menuId"));
        assertEquals(im.getPkValue().toString(), menu.get("cache_sel_appId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void okReturnsTheSelectedMenusOrTheCheckedLink() {
        FormView dialog = openDialog();
        dialog.click("vectorap" + order);
        dialog.click("btnok");
        List<Map<String, Object>> menus = (List<Map<String, Object>>) dialog.returnedData;
        assertEquals(order, menus.get(0).get("cache_sel_menuId"));
        assertEquals(pm.getPkValue().toString(), menus.get(0).get("cache_sel_appId"));

        dialog = openDialog();
        // The link form checks in turn for an empty URL, a value that is not a URL, a missing http
        // or https scheme and an empty title, giving one tip each and keeping the dialog open.
        dialog.clickListbox("listboxap", "link");
        dialog.click("btnok");
        dialog.setValue("url", "kingdee");
        dialog.click("btnok");
        dialog.setValue("url", "www.kingdee.com");
        dialog.click("btnok");
        dialog.setValue("url", "https://www.kingdee.com");
        dialog.click("btnok");
        assertEquals(Arrays.asList("“网址”不能为空。", "“网址”不合法，请重新输入。", "“网址”必须以http://或  https:// 开头。",
                "“标题”不能为空。"), dialog.tips);
        assertFalse(dialog.closed);
        dialog.setValue("title", "金蝶");
        dialog.click("btnok");
        Map<String, Object> link = ((List<Map<String, Object>>) dialog.returnedData).get(0);
        assertEquals("launchType_link", link.get("launchType"));
        assertEquals("https://www.kingdee.com", link.get("cache_linkUrl"));
        assertTrue(dialog.closed);
    }

    // ---- helpers ----

    private DynamicObject app(String number, String name, Object... more) {
        // Defaults make the app visible, deployed and meant for user type 1; extra pairs come
        // after the defaults, and tests such as the deploy-status-1 case expect the later value to
        // take effect.
        return Host.create("bos_devportal_bizapp", with(more, "number", number, "name", name, "bizcloud", cloud,
                "isv", "kingdee", "usertype", "1", "visible", true, "deploystatus", "2"));
    }

    /**
     * Menu type 0 unless overridden; the id is returned as a string because control and config
     * keys use it that way.
     */
    private static String menu(DynamicObject app, String name, String formId, Object... more) {
        return Host.create("bos_devportal_appmenu", with(more, "app", app, "name", name, "form", formId, "menutype", "0")).getPkValue().toString();
    }

    /**
     * Permission rows are written for USER only, so user 3 never passes the permission filter.
     */
    private static void permit(DynamicObject app, String... formIds) {
        for (String formId : formIds) {
            Host.create("perm_userapp", "user", USER, "bizapp", app, "form", formId);
        }
    }

    /**
     * Default pairs first, then the caller's extras.
     */
    private static Object[] with(Object[] more, Object... keyValues) {
        List<Object> all = new ArrayList<>(Arrays.asList(keyValues));
        all.addAll(Arrays.asList(more));
        return all.toArray();
    }

    /**
     * Builds a menu launch whose app id is looked up from the stored menu row.
     */
    private JSONObject menu(String menuId) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_devportal_appmenu", "app", new QFilter("id", "=", menuId).toArray());
        JSONObject launch = new JSONObject();
        launch.put("launchType", "launchType_menu");
        launch.put("cache_sel_appId", row.getString("app"));
        launch.put("cache_sel_menuId", menuId);
        return launch;
    }

    /**
     * Every link uses the key netadress, so a launches() call keeps at most one link because a
     * later one overwrites it.
     */
    private static JSONObject link(String url, String title) {
        JSONObject launch = new JSONObject();
        launch.put("launchType", "launchType_link");
        launch.put("cache_sel_menuId", "netadress");
        launch.put("cache_linkUrl", url);
        launch.put("cache_linkTitle", "{\"zh_CN\":\"" + title + "\"}");
        return launch;
    }

    private static String launches(JSONObject... launches) {
        // An ordered JSONObject keeps launches in argument order, which the name-order assertions
        // rely on.
        JSONObject config = new JSONObject(true);
        for (JSONObject launch : launches) {
            config.put(launch.getString("cache_sel_menuId"), launch);
        }
        return config.toJSONString();
    }

    /** A scheme of the homepage with one quick-launch card. */
    private DynamicObject scheme(String type, boolean customable, String config) {
        // customable decides whether the add button opens the dialog; creator USER makes personal
        // schemes belong to user 2 only.
        DynamicObject scheme = Host.create("msbd_wrokbench_scheme", "number", "S" + type, "name", "方案", "formnum", form,
                "schemetype", type, "enable", true, "customable", customable, "ismultiorg", "0", "creator", USER, "layout", "[]");
        Host.create("msbd_workbench_cardconf", "scheme", scheme, "cardid", CARD, "config", config);
        return scheme;
    }

    private static FormView openHome() {
        return Host.open(HOME);
    }

    /**
     * The card is the first form the homepage shows.
     */
    private static FormView card(FormView home) {
        return home.shownForms.get(0);
    }

    private static FormView openDialog() {
        return Host.open("msbd_card_quicklaunch_cof");
    }

    /**
     * Opens a fresh homepage, selects one more menu and presses OK; the caller answers any confirm
     * that follows.
     */
    private FormView addThroughDialog(String menuId) {
        FormView card = card(openHome());
        card.click("addbtn");
        card.lastShown().click("vectorap" + menuId);
        card.lastShown().click("btnok");
        return card;
    }

    @SuppressWarnings("unchecked")
    private static List<String> launchNames(FormView card) {
        List<String> names = new ArrayList<>();
        // Each launch item holds a Label whose name is the displayed launch name; names are
        // collected in display order.
        for (Map<String, Object> launch : ((Container) card.getControl("cardpanel")).getItems()) {
            for (Map<String, Object> item : (List<Map<String, Object>>) launch.get("items")) {
                if ("Label".equals(item.get("type"))) {
                    names.add((String) item.get("name"));
                }
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<String> controlKeys(Container container) {
        List<String> keys = new ArrayList<>();
        List<Map<String, Object>> items = new ArrayList<>(container.getItems());
        while (!items.isEmpty()) {
            Map<String, Object> item = items.remove(0);
            keys.add((String) item.get("key"));
            if (item.get("items") != null) {
                items.addAll((List<Map<String, Object>>) item.get("items"));
            }
        }
        return keys;
    }

    private static Map<String, Object> savedConfig(String schemeId) {
        DynamicObject card = QueryServiceHelper.queryOne("msbd_workbench_cardconf", "config",
                new QFilter("scheme", "=", Long.valueOf(schemeId)).toArray());
        // OrderedField keeps the stored launch order so saved menus compare as ordered lists.
        return JSON.parseObject(card.getString("config"), Feature.OrderedField);
    }

    private static List<String> cachedMenus(kd.bos.form.IFormView home) {
        // Reads the config of the first card in the page-cached card configs, in stored order.
        JSONObject cards = JSON.parseObject(home.getPageCache().get("pgCache_cardConfigs"));
        String config = cards.getJSONObject(cards.keySet().iterator().next()).getString("config");
        return new ArrayList<>(JSON.parseObject(config, Feature.OrderedField).keySet());
    }

    private static List<String> savedMenus(Object schemeId) {
        return new ArrayList<>(savedConfig(schemeId.toString()).keySet());
    }
}
