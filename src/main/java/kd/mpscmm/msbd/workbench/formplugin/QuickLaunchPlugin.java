/*
 * Renders a workbench card of quick-launch tiles, each opening either an application menu or a web
 * link, and keeps the card's stored configuration in step with what is on screen. refreshCard
 * reads the card's JSON config, drops entries whose app is filtered out or whose menu is hidden,
 * and draws one tile per remaining entry through addLaunchToCard and creatLaunchNode. Tiles are
 * numbered from 1, and the page cache keeps the index-to-entry map under nodeData and the highest
 * index under maxCount. The add button opens a modal config form; its close callback diffs the
 * returned selection against nodeData, adds tiles at the next indices, removes deselected menus,
 * then saves as the current or a personal scheme. Icon clicks resolve their entry through
 * nodeData, and delete icons, drawn only in design mode, remove a tile together with its config
 * entry.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.IconAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.workbench.constant.SchemeType;
import kd.mpscmm.msbd.workbench.pojo.QuickLaunchCardInfo;
import kd.mpscmm.msbd.workbench.service.PortalMenuService;
import kd.mpscmm.msbd.workbench.util.CardUtils;

/**
 * <pre>
 * 快捷启动插件
 * </pre>
 */
public class QuickLaunchPlugin extends GridCardPlugin{
	/**
	 * Key in the card config map whose value is a JSON map from menu id to that entry's fields
	 * (launchType, cache_sel_menuId, cache_sel_appId, link title and icon).
	 */
	public static final String CONFIG = "config";
	/**
	 * Prefix for the synthetic menu ids given to link entries, which carry no menu id of their
	 * own; resetMenuIdConfig renumbers them by position on each refresh.
	 */
	public static final String NETADRESS = "netadress";
	/**
	 * Page-cache key for the highest tile index in use; new tiles start one above it, so keys such
	 * as iconapN stay unique on the panel.
	 */
	public static final String MAX_COUNT = "maxCount";
	public static final String CENTER = "center";
	/**
	 * Page-cache key for a JSON map from index string (the N in iconapN, icon_delN, dflexpanelN,
	 * dlabelN) to the entry fields; clicks and deletions find their entry through it.
	 */
	public static final String NODE_DATA = "nodeData";
	// 默认字体大小 14px
	private static final String PX_14 = "14px";
	
	private static Log logger = LogFactory.getLog(QuickLaunchPlugin.class);
	/** 
	 * 已选择快捷启动入口临时缓存*/
	public static final String HAS_SEL_MENUINFO = "hasSelMenuInfo";
	
	/**
	 * Page-cache key for the JSON list of ids already drawn; creatLaunchNode uses it to skip
	 * duplicates and removeQuickLaunchFromView trims it.
	 */
	public static final String CACHE_ADDEDMENU = "pageCache_addedMenu";
	/** 记住上次添加的菜单id值[**列表形式**]，取消保存时用于移除*/
	public static final String CACHE_LASTADDMENU = "pageCache_lastAddMenu";
	
	/**
	 * Callback id of the prompt asking whether to save into the shared scheme or a personal one;
	 * confirmCallBack acts only on this id.
	 */
	public static final String CONFIRMCALLBACK_DEFAULT_OR_CUSTOM = "confirmcallback_default_or_custom";

	
	/**
	 * Parent page-cache key for the JSON list of hidden menu ids; the first refresh fills it from
	 * CardUtils.getHideMenus and later refreshes reuse it.
	 */
	private static final String HIDEMENUS = "hideMenus";
	
	/**
	 * Built in initialize around this page's cache, so the click, refresh and delete paths depend
	 * on initialize having run; it supplies light-app menu lists and hidden-menu ids, and records
	 * recently used apps.
	 */
	private PortalMenuService menuService;
	@Override
	public void initialize() {
		// Sets the inherited default title fields from the localized resource, both as the
		// current-language text and in the map-entry form CardUtils expects.
		super.initialize();
        lstrDefaultTitle = ResManager.getLocaleString("快速发起","QuickLaunchPlugin_0",
        		"mpscmm-msbd-workbench");
        TITLE_DEFAULT = lstrDefaultTitle.getLocaleValue();
        TITLE_MAPENTRYSTR_DEFAULT = CardUtils.getMapEntryStrFromLocaleString(lstrDefaultTitle);
        menuService = new PortalMenuService(getPageCache());
	}
	
	/**
	 * Hands out Button proxies for the dynamically inserted keys so their clicks reach click(). In
	 * design mode iconap keys get no control, so tiles cannot be launched while editing; outside
	 * design mode icon_del keys get none.
	 */
	@Override
	public void onGetControl(OnGetControlArgs e){
		// 普通用户注册控件抛送事件，避免不必要控件创建消耗资源
		String key = e.getKey();

		if(this.isDesignMode()) {
			if(key.startsWith("iconap")) {
				return;
			}
		} else {
			if(key.startsWith("icon_del")) {
				return;
			}
		}

		if(key.startsWith("iconap") || key.startsWith("icon_del")
				|| key.startsWith("addbtn") || key.equals("vectorap")){
			Button button = new Button();
			button.setKey(key);
			button.setView(this.getView());
			// vectorap still gets a control but no click listener, so clicks on it are not
			// dispatched here.
			if(!key.equals("vectorap")){
				button.addClickListener(this);
			}
			e.setControl(button);
		}
	}
	
	/**
	 * 控件点击时触发
	 * @param e evt
	 */
	@Override
	public void click(EventObject e){
		// Dispatches on the key of the clicked control: addbtn opens the config form, iconapN
		// launches tile N, icon_delN deletes tile N.
		super.click(e);
		String key = "";
		Object source = e.getSource();
		if(source instanceof Control){
			key = ((Control)source).getKey();
		}
		logger.info("QuickLaunchPlugin--click--key:" + key);
		if("addbtn".equals(key)){
			// The config form opens only when the current scheme, read from the parent page cache,
			// can be customized.
			if(!this.checkCanEdit()) {
				return;
			}
			
			// 打开快速发起配置面板
			FormShowParameter fsp = new FormShowParameter();
			fsp.setFormId("msbd_card_quicklaunch_cof");
			fsp.getOpenStyle().setShowType(ShowType.Modal);
			fsp.setShowTitle(true);
			
			// The current card config is passed to the form so it can show the entries already
			// chosen.
			Map<String,String> allConfigMap = this.getCurCardConfigMap();
			fsp.setCustomParam(HAS_SEL_MENUINFO, allConfigMap);
			
			Object obj = this.getPageCache().get(NODE_DATA);
			if(obj != null){
				Map<String, Map<String, String>> nodeData = (Map<String, Map<String, String>>)SerializationUtils.fromJsonString(obj.toString(), Map.class);
				// Builds a lowercased menu id to app id map from the menu entries; if two ids
				// differ only in case, for example "ABC" and "abc", both become "abc" and the
				// first app id is kept.
				Map<String, String> menuMap = nodeData.values().stream()
						.filter(map -> "launchType_menu".equalsIgnoreCase(map.get("launchType")))
						.collect(Collectors.toMap(launch -> launch.get("cache_sel_menuId").toLowerCase(),
								launch -> launch.get("cache_sel_appId"),
								(k1,k2) -> k1));
				fsp.setCustomParam("menuMap", SerializationUtils.toJsonString(menuMap));
			}
			// 回调方法
			fsp.setCloseCallBack(new CloseCallBack(this, "quickLaunchConfigCallBack"));
			this.getView().showForm(fsp);
		}else if(key.startsWith("iconap")){
			// 快捷启动入口打开
			Map<String, Map<String,String>> nodeData = null;
			Object obj = this.getPageCache().get(NODE_DATA);
			if(obj == null){
				nodeData = new HashMap<String, Map<String,String>>();
			}else {
				nodeData = (Map<String, Map<String,String>>)SerializationUtils.fromJsonString(obj.toString(), Map.class);
			}
			// The index is the key's suffix, so iconap3 looks up nodeData entry "3", the entry
			// stored when tile 3 was drawn.
			String index = key.substring("iconap".length());
			Map<String, String>nodeInfo = nodeData.get(index);
			
			String launchType = nodeInfo.get("launchType");
			if(launchType.equals("launchType_link")){
				// 打开网址
				String url = nodeInfo.get("cache_linkUrl");
				this.getView().openUrl(url);
			}else if(launchType.equals("launchType_menu")){
				//打开页面
				String appId = nodeInfo.get("cache_sel_appId");
				String menuId = nodeInfo.get("cache_sel_menuId");

				// A light-app menu whose id matches exactly is opened through openApp with its
				// form, parameters and name; that path records the app and returns, so openMenu
				// below runs only when no light-app menu matched.
				List<AppMenuInfo> qingMenus = menuService.getQingMenuArray(appId);
				if (qingMenus != null) {
					for (AppMenuInfo qingMenu : qingMenus) {
						if (menuId.equals(qingMenu.getId())) {
							Map<String, Object> map = new HashMap<>();
							map.put("view", this.getView());
							map.put("formnumber", qingMenu.getFormId());
							map.put("parameter", qingMenu.getParams());
							map.put("menuname", qingMenu.getName().getLocaleValue());
							map.put("parametertype", null);
							map.put("openType", null);
							map.put("permItem", null);
							OpenPageUtils.openApp(qingMenu.getAppId(), menuId, map, this.getView());

							// 记录最近使用的应用
							menuService.addCurrentUseApp(appId);
							return;
						}
					}
				}
				OpenPageUtils.openMenu(this.getView(), menuId, appId);

				// 记录最近使用的应用
				menuService.addCurrentUseApp(appId);

				logger.info("QuickLaunchPlugin--click--end, menuId:" + menuId);
			}
		}else if(key.startsWith("icon_del")){
			// 快速启动删除
			this.removeQuickLaunchFromView(key);			
		}
	}
	
	/**
	 * Reads the current scheme id from the parent page cache and lets CardUtils decide whether
	 * this view may customize it.
	 */
	private boolean checkCanEdit() {
		String curSchemeId = this.getParentPageCache().get("pgCache_currentScheme");
		return CardUtils.checkCurSchemeCustomizable(curSchemeId, this.getView());
	}
	
	/**
	 * Handles the answer to the save prompt raised in closedCallBack. Yes saves the layout and all
	 * card configs into the current system-default or group scheme under its id, No saves a
	 * personal scheme when customizing is allowed, and Cancel rolls back the entries added by the
	 * last config close.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		
		String callBackId = e.getCallBackId();
		MessageBoxResult result = e.getResult();
		CardUtils cardUtils = new CardUtils(this.getView().getParentView(), this.getParentPageCache(), this.getView().getParentView().getModel(), this.logger);
		// Yes and No save the layout held in the main page cache, while the direct saves in
		// closedCallBack rebuild it from the grid container.
		String layout = CardUtils.getNewLayoutInMainpageCache(this.getView().getParentView());
		String curSchemeType = this.getParentPageCache().get("pgCache_currentSchemeType");
		String curSchemeId = this.getParentPageCache().get("pgCache_currentScheme");
		
		if(CONFIRMCALLBACK_DEFAULT_OR_CUSTOM.equals(callBackId)){
			switch (result) {
			case Yes:
				if(SchemeType.SysDefScheme.getValue().equals(curSchemeType)) {
					cardUtils.saveWorkBenchInfo(SchemeType.SysDefScheme, layout, this.getAllCardConfigMap(), Long.parseLong(curSchemeId), null);
				}
				if(SchemeType.GroupScheme.getValue().equals(curSchemeType)) {
					cardUtils.saveWorkBenchInfo(SchemeType.GroupScheme, layout, this.getAllCardConfigMap(), Long.parseLong(curSchemeId), null);
				}
				break;
				
			case No:
				boolean canCustomize = CardUtils.checkCurSchemeCustomizable(curSchemeId, this.getView());
				if(canCustomize) {
					cardUtils.saveWorkBenchInfo(SchemeType.UserScheme, layout, this.getAllCardConfigMap(), null, null);
				}
				break;
			case Cancel:
				// 点击取消，移除本次添加的快速发起入口
				Map<String, String> cardConfigMap = this.getCurCardConfigMap();
				Map<String,Object> cardsConfig = CardUtils.getDetailConfigMap(cardConfigMap);
				String menuStr = this.getPageCache().get(QuickLaunchPlugin.CACHE_LASTADDMENU);
				if(StringUtils.isNotEmpty(menuStr)){
					List<String> lastAddedMenus = (List<String>)SerializationUtils.fromJsonString(menuStr, List.class);
					if(lastAddedMenus != null){
						for(String menuId:lastAddedMenus){
							cardsConfig.remove(menuId);
						}
					}
				}
				// The list is cleared after use, so a later Cancel has no earlier additions left
				// to remove.
				this.getPageCache().remove(QuickLaunchPlugin.CACHE_LASTADDMENU);
				cardConfigMap.put(QuickLaunchPlugin.CONFIG, SerializationUtils.toJsonString(cardsConfig));
				this.updateCurCardConfigMap(cardConfigMap);
				
				// 触发前端界面删除对应入口
				GridContainer container = this.getView().getParentView().getControl("gridcontainerap");
				container.triggerContainer();
				this.getView().sendFormAction(this.getView().getParentView());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 快速发起配置窗口关闭回调
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Runs when the config form closes. New entries are appended as tiles at the next indices,
		// deselected menus are removed, and the result is then saved or the user is asked where to
		// save.
		super.closedCallBack(e);

		String actionId = e.getActionId();
		if("quickLaunchConfigCallBack".equals(actionId)){
			// 更新卡片
			List<String> quickMenuIdList = this.getQuickMenuIdList();
			// A null result ends the handler with nothing changed, neither tiles nor schemes.
			List<Map<String, String>> retDatas = (List<Map<String, String>>) e.getReturnData();
			if (retDatas == null) {
				return;
			}
			List<Map<String, String>> delMenuList = new ArrayList<>();
			// 最新选中的所有应用菜单
			List<String> appMenus = retDatas.stream().filter(
					map1 -> "launchType_menu".equalsIgnoreCase(map1.get("launchType")))
					.map(map -> map.get("cache_sel_menuId").toUpperCase())
					.collect(Collectors.toList());
			Object nodeDataObj = this.getPageCache().get(NODE_DATA);
			Map<String, Map<String, String>> nodeData;
			if (nodeDataObj == null) {
				nodeData = new HashMap<>();
			} else {
				nodeData = (Map<String, Map<String, String>>)SerializationUtils.fromJsonString(nodeDataObj.toString(), Map.class);
			}
			List<Map<String, String>> newMenuList;
			// When the first returned entry is a link, the whole returned list is treated as new
			// and no deletions are computed.
			if (!retDatas.isEmpty() && "launchType_link".equalsIgnoreCase(retDatas.get(0).get("launchType"))) {
				newMenuList = retDatas;
			} else {
				//获取需删除的应用菜单
				nodeData.entrySet().forEach(
						nodeDataEntry -> {
							if (!appMenus.contains(nodeDataEntry.getValue().get("cache_sel_menuId").toUpperCase())
									&& !"launchType_link".equalsIgnoreCase(nodeDataEntry.getValue().get("launchType").toUpperCase())) {
								delMenuList.add(nodeDataEntry.getValue());
							}
						}
				);

				//获取新增的应用菜单
				List<String> existMenus = nodeData.values().stream().map(map -> map.get("cache_sel_menuId").toUpperCase())
						.collect(Collectors.toList());
				newMenuList = retDatas.stream()
						.filter(map -> !existMenus.contains(map.get("cache_sel_menuId").toUpperCase()))
						.collect(Collectors.toList());
			}

			if(!retDatas.isEmpty()){
				int maxCount = 0;
				Object obj = this.getPageCache().get(MAX_COUNT);
				if(obj != null){
					maxCount = Integer.parseInt(obj.toString());
				}
				// Indices continue after the cached maximum; with maxCount "4" and two new entries
				// the tiles become 5 and 6 and MAX_COUNT is stored as "6".
				maxCount++; // 从1开始

				if (!newMenuList.isEmpty()) {
					// isAdd is true, so addLaunchToCard also writes each new entry into the card
					// config and into CACHE_LASTADDMENU for a possible Cancel.
					quickMenuIdList = this.addLaunchToCard(maxCount, newMenuList, this.isDesignMode(), true, quickMenuIdList);

					// Both this loop and addLaunchToCard start at the same maxCount and step one
					// per entry, skipped ones included, so nodeData index N matches tile N.
					for (int index = 0; index < newMenuList.size(); index++) {
						nodeData.put(Integer.toString(maxCount), newMenuList.get(index));
						maxCount++;
					}
					this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
					this.getPageCache().put(MAX_COUNT, Integer.toString(maxCount - 1));
				}
			}
			//移除已删除菜单
			this.delLaunch(delMenuList);
			
			// Saving happens only outside design mode.
			if(!this.isDesignMode()) {
				String curSchemeType = this.getParentPageCache().get("pgCache_currentSchemeType");
				Long userId = Long.valueOf(RequestContext.get().getUserId());
				boolean hasModifyPerm = CardUtils.checkHasModifySchemeRight(userId);//是否有业务组工作台设置修改权限
				if(SchemeType.SysDefScheme.getValue().equals(curSchemeType)
						|| SchemeType.GroupScheme.getValue().equals(curSchemeType)) {
					// Users with the modify right on a system-default or group scheme are asked
					// where to save; confirmCallBack finishes the save.
					if(hasModifyPerm) {
						// 当前为系统默认或业务组方案，且有写权限，提示是否修改当前方案或保存为个人化方案
						Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
						btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("当前方案","QuickLaunchPlugin_1",
								"mpscmm-msbd-workbench", new Object[0]));
						btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("个性化方案","QuickLaunchPlugin_2",
								"mpscmm-msbd-workbench", new Object[0]));
						btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消","QuickLaunchPlugin_3",
								"mpscmm-msbd-workbench", new Object[0]));
						MessageBoxOptions options = MessageBoxOptions.YesNoCancel;
						String msg = ResManager.loadKDString("您有权设置首页布局，直接修改当前方案还是修改个性化方案？","QuickLaunchPlugin_4",
								"mpscmm-msbd-workbench", new Object[0]);
						this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, 
								new ConfirmCallBackListener(CONFIRMCALLBACK_DEFAULT_OR_CUSTOM, this), btnNameMaps);
					}else {
						String curSchemeId = this.getParentPageCache().get("pgCache_currentScheme");
						// Without that right the changes are kept only as a personal scheme, and
						// only if the main view allows customizing this scheme.
						boolean canCustomize = CardUtils.checkCurSchemeCustomizable(curSchemeId, this.getView().getMainView());
						if(canCustomize) {
							// 当前方案没有修改权限，但允许个性化时保存为个性化方案
							CardUtils cardUtils = new CardUtils(this.getView().getParentView(), this.getParentPageCache(), this.getView().getParentView().getModel(), this.logger);
							String layout = CardUtils.getNewLayout(this.getView().getParentView(), "gridcontainerap");
							cardUtils.saveWorkBenchInfo(SchemeType.UserScheme, layout, this.getAllCardConfigMap(), null, null);
						}
					}
				}else {
					// 当前为个性化方案
					CardUtils cardUtils = new CardUtils(this.getView().getParentView(), this.getParentPageCache(), this.getView().getParentView().getModel(), this.logger);
					String layout = CardUtils.getNewLayout(this.getView().getParentView(), "gridcontainerap");
					cardUtils.saveWorkBenchInfo(SchemeType.UserScheme, layout, this.getAllCardConfigMap(), null, null);
				}

			}
		}
	}

	/**
	 * 创建快捷启动单体
	 * 
	 * @param maxCount
	 * @param menuList
	 * @param isDesignMode
	 * @return 已添加的id集合
	 */
	private List<String> creatLaunchNode(QuickLaunchCardInfo cardInfo, int maxCount, boolean isDesignMode,
			List<String> menuList, List<String> quickMenuIdList){
		
		// Draws one tile: a 100px column flex panel dflexpanelN holding, in design mode, a 19px
		// delete icon icon_delN, then a 48px icon iconapN and a label dlabelN, and adds it to
		// cardpanel. An id already drawn is skipped and also removed from menuList, the caller's
		// list of ids for this call. The returned list includes the id when it was drawn.
		String id = cardInfo.getId();
		String nodeName = cardInfo.getName();
		String iconUrl = cardInfo.getIconUrl();
		String desc = cardInfo.getDescription();
		// A null or empty list is replaced with a fresh one, so the caller must keep the returned
		// list, not the one it passed in.
		if(ObjectUtils.isEmpty(quickMenuIdList)){
			quickMenuIdList = new ArrayList<>(8);
		}
		// The id is matched as given and in upper case: with "ABC" listed, id "abc" is skipped.
		if(quickMenuIdList.contains(id) || quickMenuIdList.contains(id.toUpperCase())){
			// 过滤已经添加的菜单
			menuList.remove(id);
			return quickMenuIdList;
		}
		quickMenuIdList.add(id);
		
		// A non-empty app id on this card's form gets the tile a 14px top margin, the same spacing
		// setAddbtnStyle gives the add button outside design mode.
		String appId = this.getView().getFormShowParameter().getAppId();
		// 将快速启动入口加入界面容器中
		FlexPanelAp flexAp = new FlexPanelAp();
		flexAp.setKey("dflexpanel"+maxCount);
		flexAp.setDirection("column");
		flexAp.setAlignItems("center");
		flexAp.setGrow(0);
		flexAp.setJustifyContent("center");
		flexAp.setAlignItems("center");
		flexAp.setShrink(0);
		flexAp.setWidth(new LocaleString("100px"));
		flexAp.setOverflow("hidden");
		
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("12px");
		margin.setLeft("12px");
		margin.setBottom("12px");
		if(StringUtils.isNotEmpty(appId)) {
			// 业务应用加载时，增加顶部间距
			margin.setTop("14px");
		}
		style.setMargin(margin);
		flexAp.setStyle(style);
		
		IconAp icon = new IconAp();
		icon.setKey("iconap"+maxCount);
		// The icon takes the description text and the label takes the name; link entries pass an
		// empty description.
		icon.setName(new LocaleString(desc));
		// Entries with no icon URL fall back to the default 48x48 entrance image.
		if(StringUtils.isEmpty(iconUrl)){
			icon.setImageKey("/icons/pc/entrance/default_48_48.png");
		}else{
			icon.setImageKey(iconUrl);
		}
		icon.setHeight(new LocaleString("48px"));
		icon.setWidth(new LocaleString("48px"));
		icon.setRadius("6px");
		icon.setImageZoom(true);
		style = new Style();
		margin = new Margin();
		margin.setBottom("3px");
		style.setMargin(margin);
		icon.setStyle(style);
		
		// The delete icon sits above the tile icon through its z-index of 1, a negative bottom
		// margin and a 42px left offset.
		if(isDesignMode){
			IconAp icondel = new IconAp();
			icondel.setKey("icon_del" + maxCount);
			icondel.setName(new LocaleString(ResManager.loadKDString("删除","QuickLaunchPlugin_5",
					"mpscmm-msbd-workbench", new Object[0])));
			icondel.setImageKey("/icons/pc/other/deleteicon_normal.png");
			icondel.setHeight(new LocaleString("19px"));
			icondel.setWidth(new LocaleString("19px"));
			icondel.setZIndex(1);
			style = new Style();
			margin = new Margin();
			margin.setBottom("-10px");
			margin.setLeft("42px");
			style.setMargin(margin);
			icondel.setStyle(style);
			flexAp.getItems().add(icondel);
		}
		LabelAp label = new LabelAp();
		label.setKey("dlabel" + maxCount);
		label.setName(new LocaleString(nodeName));
		
		label.setWidth(new LocaleString("100px"));
		label.setTextAlign("center");
		label.setAutoTextWrap(true);
		label.setLineHeight("15px");
		style = new Style();
		margin = new Margin();
		margin.setBottom("3px");
		style.setMargin(margin);
		label.setStyle(style);
		
		flexAp.getItems().add(icon);
		flexAp.getItems().add(label);
		
		Container c = this.getView().getControl("cardpanel");
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The panel and its children are sent as created control metadata; the font-size update
		// below targets dlabelN by key, so it must come after the insert.
		list.add(flexAp.createControl());
		c.insertControls(-1, list);
		Map<String, Object> map = new HashMap<String,Object>();
		// Label font size follows the page CSS variable for card font size, not a fixed pixel
		// size.
		map.put("fs", "var(--kd-cq-font-size)");
		this.getView().updateControlMetadata("dlabel"+maxCount, map);
		return quickMenuIdList;
	}
	
	/**
	 * 菜单或网址添加到卡片
	 * @param maxCount
	 * @param launchInfos
	 * @param isDesignMode
	 * @param isAdd
	 */
	private List<String> addLaunchToCard(Integer maxCount, List<Map<String, String>> launchInfos, 
			boolean isDesignMode, boolean isAdd, List<String> quickMenuIdList) {
		// Walks the entries with a running index that advances once per entry, skipped ones
		// included, so entry k gets index maxCount+k. Menu entries are looked up through app
		// metadata, links through their stored title and icon. A launch type that is neither menu
		// nor link ends the loop and returns at once.
		List<String> menuIdList = new ArrayList<>(10);
		for(Map<String, String> launchInfo:launchInfos){
			String menuId = launchInfo.get("cache_sel_menuId");
			// 直接输入网址时，菜单id值为空，需要赋值，避免清除出错
			if(StringUtils.isEmpty(menuId)){
				// A link at index 3 with no menu id becomes netadress3; the id is written back
				// into the entry below, so config and nodeData carry it.
				menuId = NETADRESS + maxCount;
			}
			// Collects every id seen so far in this call, including entries later skipped, except
			// those creatLaunchNode removes as duplicates.
			menuIdList.add(menuId);
			String launchType = launchInfo.get("launchType");
			
			if("launchType_menu".equalsIgnoreCase(launchType)){
				String appId = launchInfo.get("cache_sel_appId");
				String appNum = AppMetadataCache.getAppNumberById(appId);
				// An app id with no app number means the app is gone; the entry is skipped but
				// still uses its index.
				if(StringUtils.isEmpty(appNum)){
					maxCount++;
					continue;
				}
				
				AppMenuInfo appMenuInfo = null;
				try{
					// The menu is tried by its id, then in upper case, then among the app's
					// light-app menus; a lookup exception or no match skips the entry with a log
					// line.
					appMenuInfo = AppMetadataCache.getAppMenuInfo(appNum, menuId);
					if(appMenuInfo == null){
						appMenuInfo = AppMetadataCache.getAppMenuInfo(appNum, menuId.toUpperCase());
					}
					if(appMenuInfo == null){
						appMenuInfo = getQingMenu(appId, menuId);
					}
				}catch(Exception e){
					logger.error(String.format("获取%s应用下%s菜单信息失败。", appNum, menuId), e);
					maxCount++;
					continue;
				}
				if(appMenuInfo == null) {
					logger.info(String.format("%s下无%s菜单信息，可能菜单已删除或者设置为不可见!", appNum, menuId));
					maxCount++;
					continue;
				}
				String menuName = appMenuInfo.getName().getLocaleValue();
				String iconUrl = appMenuInfo.getShortcutIcon();
				// A menu without a description gets an empty string, which becomes the icon's
				// name.
				String desc = appMenuInfo.getDescription() == null ? "" : appMenuInfo.getDescription().getLocaleValue();
				QuickLaunchCardInfo cardInfo = new QuickLaunchCardInfo(menuId,menuName,desc,iconUrl);
				quickMenuIdList = this.creatLaunchNode(cardInfo, maxCount, isDesignMode, menuIdList, quickMenuIdList);
			}else if("launchType_link".equalsIgnoreCase(launchType)){
				// The stored link title may be a JSON map of languages; changeLaunch picks the
				// current language's text.
				String title = changeLaunch(launchInfo.get("cache_linkTitle"));
				String iconUrl = launchInfo.get("cache_linkIcon");
				// 回写生成的菜单id
				launchInfo.put("cache_sel_menuId", menuId);
				QuickLaunchCardInfo cardInfo = new QuickLaunchCardInfo(menuId,title,"",iconUrl);
				quickMenuIdList = this.creatLaunchNode(cardInfo, maxCount, isDesignMode, menuIdList, quickMenuIdList);
			}else{
				return quickMenuIdList;
			}
			// With isAdd, CACHE_LASTADDMENU is rewritten with the ids so far and the entry is
			// merged into the card config under its menu id, saving after every entry. Refreshes
			// pass false because their entries already come from the config.
			if(isAdd){
				this.getPageCache().put(CACHE_LASTADDMENU, SerializationUtils.toJsonString(menuIdList));

				Map<String,String> cardInfo = this.getCurCardConfigMap();
				Map<String,Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
				if(configMap == null){
					configMap = new HashMap<>();
				}
				configMap.put(menuId, SerializationUtils.toJsonString(launchInfo));
				String config = SerializationUtils.toJsonString(configMap);
				cardInfo.put(CONFIG, config);
				this.updateCurCardConfigMap(cardInfo);
			}
			maxCount++;
		}
		return quickMenuIdList;
	}

	/**
	 * 公共的菜单Map缓存中获取轻应用信息
	 */
	private AppMenuInfo getQingMenu(String appId, String menuId) {
		// Exact, case-sensitive id match within the app's light-app menus; null when the list is
		// null or no menu matches.
		List<AppMenuInfo> qingMenus = menuService.getQingMenuArray(appId);
		if (qingMenus != null) {
			for (AppMenuInfo menu : qingMenus) {
				if (menuId.equals(menu.getId())) {
					return menu;
				}
			}
		}
		return null;
	}

	/**
	 * 获取当前语言的标题
	 * @param o 标题
	 * @return 当前语言的标题
	 */
	private String changeLaunch(Object o){
		// Turns a stored title into text for the current language. A String is parsed as a JSON
		// map and handled as a map; if parsing throws IOException the raw string is returned. A
		// map yields the value under the current Lang, then under "GLang", else null; for example
		// a map holding only "GLang" yields that value.
		if(o instanceof String){
			String s = (String) o;
			try {
				Map cast = (Map) JSONUtils.cast(s, Map.class);
				s = changeLaunch(cast);
			} catch (IOException e) {
				logger.error(e);
			}
			return s;
		}else if(o instanceof OrmLocaleValue){
			return ((OrmLocaleValue) o).getLocaleValue();
		} else if(o instanceof Map) {
			Map map = (Map) o;
			Object def = map.get(Lang.get().toString());
			if(null == def) {
				def = map.get("GLang");
			}
			return def == null? null:def.toString();
		}
		return null;
	}

	/**
	 * 删除已取消选择的菜单
	 * @param launchInfos
	 */
	private void delLaunch(List<Map<String, String>> launchInfos){
		// Removes the tiles of deselected menus. Their ids are uppercased, the page's light-app
		// menu cache is rewritten without those ids, and each matching tile is deleted through
		// removeQuickLaunchFromView, which also updates config and caches.
		if (CollectionUtils.isEmpty(launchInfos)) {
			return;
		}
		Set<String> delMenuIdSet = launchInfos.stream().map(
				map -> map.get("cache_sel_menuId").toUpperCase()).collect(Collectors.toSet());
		try {
			// Errors while rewriting the light-app cache are logged and do not stop the tile
			// removal below.
			List<AppMenuInfo> qingMenus = JSONObject
					.parseArray(this.getPageCache().get("qingmenus_" + this.getView().getPageId()),
							AppMenuInfo.class);
			List<AppMenuInfo> qingMenusFilter = new ArrayList<>();
			if (this.getPageCache() != null && qingMenus != null) {
				for (AppMenuInfo appMenuInfo : qingMenus) {
					// Cached menu ids are compared as stored against the uppercased set, so only
					// ids already in upper case are dropped from this cache.
					if (!delMenuIdSet.contains(appMenuInfo.getId())) {
						qingMenusFilter.add(appMenuInfo);
					}
				}
				JSONArray qingPublishMenus = JSONArray
						.parseArray(JSONUtils.toString(qingMenusFilter));
				this.getPageCache().put("qingmenus_" + this.getView().getPageId(),
						qingPublishMenus.toJSONString());
			}
		} catch (Exception e) {
			logger.error("delQingMenusCache error", e);
		}

		Map<String, String> cardInfo = this.getCurCardConfigMap();
		Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
		if (configMap == null) {
			configMap = new HashMap<>();
		}

		// Reads NODE_DATA from the page cache, which refreshCard writes on every refresh.
		Object obj = this.getPageCache().get(NODE_DATA);
		Map<String, Map<String, String>> nodeData = (Map<String, Map<String, String>>) SerializationUtils
				.fromJsonString(obj.toString(), Map.class);

		List<String> menuIndex = new ArrayList<>();
		// For each config key in the delete set, ignoring case, collects every nodeData index
		// whose menu id equals that key ignoring case.
		configMap.entrySet().stream()
				.filter(menuIdEntry -> delMenuIdSet.contains(menuIdEntry.getKey().toUpperCase()))
				.forEach(delMenuIdEntry -> nodeData.entrySet().stream()
						.filter(entry -> delMenuIdEntry.getKey()
								.equalsIgnoreCase(entry.getValue().get("cache_sel_menuId")))
						.forEach(entry -> menuIndex.add(entry.getKey())));

		// Indices are collected first and removed afterwards, since each removal rewrites
		// NODE_DATA and the config.
		menuIndex.forEach(index -> this.removeQuickLaunchFromView("icon_del" + index));
	}
	
	/**
	 * 卡片根据配置信息从前端界面删除或添加快捷启动入口
	 * @param cardInfo
	 */
	@Override
	protected void refreshCard(Map<String, String> cardInfo) {
		// Redraws the card from its config. Entries whose app fails filterApp or whose menu is
		// hidden system-wide or per app for this user are skipped, each remaining one is drawn at
		// the next index, and nodeData, MAX_COUNT and CACHE_ADDEDMENU are then rewritten.
		logger.info("QuickLaunchPlugin--refreshCard begin... cardId:" + this.getCardId());
		super.refreshCard(cardInfo);
		
		String appId = this.getView().getFormShowParameter().getAppId();
		boolean isDesignMode = this.isDesignMode();
		// 根据是否在设计模式下、是否是业务应用调整间距
		setAddbtnStyle(isDesignMode, appId);
		
		if(cardInfo==null || cardInfo.size() == 0){
			return;
		}
		
		Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
		if(configMap == null){
			return;
		}
		// Link ids are renumbered first, so after each refresh they read netadress1, netadress2
		// and so on by position.
		configMap = this.resetMenuIdConfig(configMap);
		Map<String, String> itemMap = null;
		int maxCount = 0;
		// 界面布局时，重新装载界面时，原先每个节点的数据
		Map<String, Map<String, String>> nodeData = new HashMap<>(configMap.size());
		
		//过滤配置
		String hideMenuStr = this.getParentPageCache().get(HIDEMENUS);
		List<String> hideMenus = null;
		try {
			if(hideMenuStr != null) {
				hideMenus = SerializationUtils.fromJsonStringToList(hideMenuStr, String.class);
			}else {
				hideMenus = CardUtils.getHideMenus();
				this.getParentPageCache().put(HIDEMENUS, SerializationUtils.toJsonString(hideMenus));
			}
		}catch(Exception e) {
			logger.error("获取系统参数隐藏菜单异常", e);
		}

		this.getView().sendFormAction(this.getView());

		// App ids from all entries are filtered in one pass, so each app is checked once however
		// many tiles it has.
		Set<String> appIds = new HashSet<>();
		for (Object cardInfoObj : configMap.values()) {
			Map<String, String> cardInfoMap = (Map<String,String>) cardInfoObj;
			String cardAppId = cardInfoMap.get("cache_sel_appId");
			if (StringUtils.isNotEmpty(cardAppId)) {
				appIds.add(cardAppId);
			}
		}
		Set<String> filterAppIds = this.filterApp(appIds);

		List<String> quickMenuIdList = this.getQuickMenuIdList();

		Map<String, Set<String>> hideMenuIdsByBizAppIds = menuService
				.getHideMenuIdsByBizAppIds(RequestContext.get().getCurrUserId(), filterAppIds);

		for (Object valueObj : configMap.values()) {
			itemMap = (Map<String, String>) valueObj;
			String curAppId = itemMap.get("cache_sel_appId");
			// Entries without an app id, such as links, skip the app filter.
			if (curAppId != null) {
				if (!filterAppIds.contains(curAppId)) {
					continue;
				}
			}
			List<Map<String, String>> itemMaps = new ArrayList<>();
			itemMaps.add(itemMap);

			String curMenuId = itemMap.get("cache_sel_menuId");
			// Menu ids are compared as stored and in upper case against both hidden lists.
			String curMenuIdUpper = itemMap.get("cache_sel_menuId").toUpperCase();
			if (hideMenus != null &&
					(hideMenus.contains(curMenuId) || hideMenus.contains(curMenuIdUpper))) {
				continue;
			}
			if (hideMenuIdsByBizAppIds != null) {
				Set<String> extHideMenuIds = hideMenuIdsByBizAppIds.get(curAppId);
				if (extHideMenuIds != null
						&& (extHideMenuIds.contains(curMenuId)
						|| extHideMenuIds.contains(curMenuIdUpper))) {
					continue;
				}
			}

			// The index advances only for entries that pass the filters. An entry that
			// addLaunchToCard skips still takes an index and a nodeData slot, while an exception
			// leaves its index unused.
			maxCount++;
			try {
				quickMenuIdList = this.addLaunchToCard(maxCount, itemMaps, isDesignMode, false,
						quickMenuIdList);
			} catch (Exception e) {
				this.logger.error("addLaunchToCard error", e);
				continue;
			}
			nodeData.put(Integer.toString(maxCount), itemMap);
		}
		logger.info("QuickLaunchPlugin--refreshCard end...");
		this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
		// MAX_COUNT becomes the last index used, so the config callback appends after it.
		this.getPageCache().put(MAX_COUNT, Integer.toString(maxCount));
		// CACHE_ADDEDMENU is left as it was when no id is recorded.
		if (!ObjectUtils.isEmpty(quickMenuIdList)) {
			this.getPageCache().put(CACHE_ADDEDMENU, SerializationUtils.toJsonString(quickMenuIdList));
		}
	}

	private Set<String> filterApp(Set<String> appIds) {
		// Returns the app ids this user may see: empty input comes back unchanged, and the user's
		// comma-separated types come from the request context. An admin user, or user id 10, also
		// gets type "1". Disabled apps are dropped and the rest must pass checkApp.
		long userId = RequestContext.get().getCurrUserId();

		if (CollectionUtils.isEmpty(appIds)) {
			return appIds;
		}
		String userTypeInContext = RequestContext.get().getUserType();
		List<String> userTypeList = new ArrayList<>();
		if (StringUtils.isEmpty(userTypeInContext)) {
			logger.info("查询用户类型失败");
		} else {
			String[] userType = userTypeInContext.split(",");
			userTypeList.addAll(Stream.of(userType).filter(StringUtils::isNotEmpty).collect(Collectors.toList()));
		}

		// 管理员用户
		if (PermissionServiceHelper.isAdminUser(userId)
				|| Long.valueOf(userId).equals(10L)) {
			userTypeList.add("1");
		}
		
		Set<String> disabledAppIds =  ManageServiceHelper.getDisabledAppIds();

		return appIds.stream()
				.filter(appId -> !disabledAppIds.contains(appId))
				.filter(appId -> checkApp(appId, userTypeList))
				.collect(Collectors.toSet());
	}

	/**
	 * Rejects an app whose metadata is missing, that is invisible, whose deploy status is not "2",
	 * or that shares no user type with the user. Types "1,3" against ["2"] reject it. An app with
	 * no user type string gets an empty list and is rejected, but any exception is logged and the
	 * app kept.
	 */
	private boolean checkApp(String appId, List<String> userTypeList) {
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
			if (appInfo == null) {
				return false;
			}

			boolean visible = appInfo.isVisible();
			String status = appInfo.getDeployStatus();
			// 应用不可见或部署状态不为2时，不显示
			if (!visible || !"2".equals(status)) {
				return false;
			}

			String appUserTypeStr = appInfo.getUserType();
			List<String> appUserTypeList = new ArrayList<>(10);
			if (appUserTypeStr != null) {
				String[] appUserType = appUserTypeStr.split(",");
				appUserTypeList = Stream.of(appUserType).filter(StringUtils::isNotEmpty)
						.collect(Collectors.toList());
			}

			if (Collections.disjoint(appUserTypeList, userTypeList)) {
				return false;
			}

			return true;
		} catch (Exception e) {
			logger.error("checkApp error", e);
			return true;
		}
	}

	/**
	 * 设置添加按钮间距
	 * @param isDesignMode
	 * @param appId
	 */
	private void setAddbtnStyle(boolean isDesignMode, String appId) {
		// Sets the top margin of flexpanelap10: 23px in design mode with an app id, 9px in design
		// mode without one, 14px at runtime with an app id, and no change at runtime without one.
		// The style goes as nested s, m, t keys.
		String marginTop = null;
		if(isDesignMode){
			if(StringUtils.isNotEmpty(appId)) {
				marginTop = "23px";
			}else {
				marginTop = "9px";
			}
		}else{
			// 业务应用加载时，增加顶部间距
			if(StringUtils.isNotEmpty(appId)) {
				marginTop = "14px";
			}
		}
		if(marginTop != null){
			Map<String, Object> styleMap = new HashMap<String,Object>();
			Map<String, Object> marginMap = new HashMap<String,Object>();
			Map<String, Object> objMap = new HashMap<String,Object>();
			objMap.put("t", marginTop);
			marginMap.put("m", objMap);
			styleMap.put("s", marginMap);
			this.getView().updateControlMetadata("flexpanelap10", styleMap);
		}
	}

	/**
	 * 快速启动图标和快速启动标签一并删除
	 * @param id 快速启动删除图标id
	 */
	private void removeQuickLaunchFromView(String id) {
		// Deletes tile N given its delete key icon_delN. The nodeData entry is removed and its
		// menu id taken out of the card config and saved, panel dflexpanelN is deleted and the id
		// removed from CACHE_ADDEDMENU. Without a card config nothing changes.
		Map<String, String> cardInfo= this.getCurCardConfigMap();
		Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
		if(configMap == null){
			return;
		}
		
		Map<String, Map<String, String>> nodeData = null;
		Object obj = this.getPageCache().get(NODE_DATA);
		if(obj == null){
			nodeData = new HashMap<String, Map<String,String>>();
		}else {
			nodeData = (Map<String, Map<String,String>>)SerializationUtils.fromJsonString(obj.toString(), Map.class);
		}
		String index = id.substring("icon_del".length());
		Map<String, String> nodeInfo = nodeData.remove(index);
		
		String key = nodeInfo.get("cache_sel_menuId");
		configMap.remove(key);
		String config = SerializationUtils.toJsonString(configMap);
		cardInfo.put(CONFIG, config);
		this.updateCurCardConfigMap(cardInfo);
		
		index = id.substring("icon_del".length());
		Container c = this.getView().getControl("cardpanel");
		// Deleting the panel removes its icon, delete icon and label with it.
		c.deleteControls(new String[]{ "dflexpanel"+index});
		
		this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
		String jsonStr = this.getPageCache().get(CACHE_ADDEDMENU);
		if(StringUtils.isEmpty(jsonStr)){
			return;
		}
		List<String> menuIdList = (List<String>)SerializationUtils.fromJsonString(jsonStr, List.class);
		// Removal from CACHE_ADDEDMENU matches the id exactly, including case.
		menuIdList.remove(key);
		this.getPageCache().put(CACHE_ADDEDMENU, SerializationUtils.toJsonString(menuIdList));
	}
	
	/**
	 * 存在网址类启动入口时，重新编号其menuId
	 * @param configMap
	 * @return 重置后的配置
	 */
	private Map<String, Object> resetMenuIdConfig(Map<String, Object> configMap){
		// Renumbers link entries only when at least one key starts with the prefix. Each link
		// takes netadress plus its position among all entries, from 1, and order is kept: keys m1,
		// netadress5, netadress9 become m1, netadress2, netadress3.
		List<Map.Entry<String, Object>> linkTypeLaunchs = configMap.entrySet().stream().filter(
				entry -> entry.getKey().startsWith(NETADRESS)).collect(Collectors.toList());
		if(CollectionUtils.isEmpty(linkTypeLaunchs)) {
			return configMap;
		}
		boolean hasLinkTypeLaunch = false;
		Map<String, Object> newConfigMap = new LinkedHashMap<>(configMap.size());
		
		// 界面布局时，重新装载界面时，原先每个节点的数据
		Map<String, Map<String, String>> nodeData = new HashMap<>(configMap.size());
		Map<String, String> obj = null;
		int maxCount = 1;
		String menuId = null;
		for(Map.Entry<String, Object> entry:configMap.entrySet()){
			menuId = entry.getKey();
			obj = (Map<String, String>)entry.getValue();
			if(menuId.startsWith(NETADRESS)){
				hasLinkTypeLaunch = true;
				// 重置网址id值
				menuId = NETADRESS + maxCount;
				obj.put("cache_sel_menuId", menuId);
			}
			newConfigMap.put(menuId, obj);
			// nodeData here is keyed by position over all entries; refreshCard rewrites it later
			// with filtered indices.
			nodeData.put(Integer.toString(maxCount), obj);
			maxCount++;
		}
		this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
		// The renumbered config is saved to the card so later deletions and Cancel work with the
		// new ids.
		if(hasLinkTypeLaunch){
			Map<String,String> cardInfo = this.getCurCardConfigMap();
			String config = SerializationUtils.toJsonString(newConfigMap);
			cardInfo.put(CONFIG, config);
			this.updateCurCardConfigMap(cardInfo);
			return newConfigMap;
		}else{
			return configMap;
		}
	}
	
	/**
	 * 从PageCache中获取已添加的id集合
	 * @return 已添加的id集合
	 */
	private List<String> getQuickMenuIdList() {
		// An empty cache gives a new list, so callers never receive null.
		String jsonStr = this.getPageCache().get(CACHE_ADDEDMENU);
		List<String> menuIdList = null;
		if(StringUtils.isEmpty(jsonStr)){
			menuIdList = new ArrayList<String>(8);
		}else{
			menuIdList = (List<String>)SerializationUtils.fromJsonString(jsonStr, List.class);
		}
		return menuIdList;
	}

	@Override
	public void doFilterCardConfig(Map<String, String> configMap, Set<String> hasPermMenuIds) {
		// Drops menu entries whose id is not in hasPermMenuIds, matched exactly, keeps link
		// entries, and writes the filtered JSON back into the given map in place. A card with no
		// detail config is left untouched.
		Map<String, Object> configInfo = CardUtils.getDetailConfigMap(configMap);
		if(configInfo == null){
			return;
		}
		
		Iterator<Map.Entry<String, Object>> configIter = configInfo.entrySet().iterator();
		
		while (configIter.hasNext()) {
			Map.Entry<String, Object> valueObj = configIter.next();
			Map<String, String> itemMap = (Map<String, String>) valueObj.getValue();
			String launchType = itemMap.get("launchType");
			if ("launchType_menu".equalsIgnoreCase(launchType)) {
				String menuId = itemMap.get("cache_sel_menuId");
				if (!hasPermMenuIds.contains(menuId)) {
					configIter.remove();
				}
			}
		}
		configMap.put(CONFIG, SerializationUtils.toJsonString(configInfo));
	}
}
