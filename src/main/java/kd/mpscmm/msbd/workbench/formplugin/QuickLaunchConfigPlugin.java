/*
 * Runs a picker dialog in which the user either ticks application menu functions or enters an
 * external link, then hands the choice back to the opening form as a list of maps. On creation, a
 * preselection passed in the custom parameter menuMap is copied into the page cache. The left tree
 * of permitted clouds and apps is then built and its current app node is clicked, which fills the
 * right-hand area with cards created at runtime. Each card carries a checkbox vector; onGetControl
 * resolves those runtime keys so clicks reach click, which toggles the selection map kept as JSON
 * in the page cache under SELECTED_NODE. On confirmation, that map or the validated link fields
 * become the returned data and the dialog closes.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Icon;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.IconAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.mpscmm.msbd.workbench.enums.MenuTypeEnum;
import kd.mpscmm.msbd.workbench.service.PortalMenuService;
import kd.mpscmm.msbd.workbench.service.TreeService;
import kd.mpscmm.msbd.workbench.service.impl.TreeServiceImpl;
import kd.mpscmm.msbd.workbench.util.CardUtils;
import kd.mpscmm.msbd.workbench.util.LeftTreeSearchUtil;
import kd.mpscmm.msbd.workbench.util.PortalUsableFuncUtil;

public class QuickLaunchConfigPlugin extends AbstractFormPlugin implements TreeNodeClickListener, ListboxClickListener, SearchEnterListener{

	/**
	 * Keys of the per-menu string maps built by getMenuInfoMap and read when cards are drawn.
	 */
	public static final String PARENT_ID = "parentId";

	public static final String MENU_ID = "menuId";

	public static final String FORM_ID = "formId";

	/**
	 * Width given to section title labels and to the outer card panels.
	 */
	public static final String PX = "600px";

	public static final String CENTER = "center";

	private static Log log = LogFactory.getLog(QuickLaunchConfigPlugin.class);

	public static final String SUFFIX_MENU = "|menu";
	/**
	 * A tree node id starting with this prefix is a menu node; refreshMenuCardPanel compares the
	 * rest of the id with a menu id.
	 */
	public static final String MENU_PREFIX = "menu#";
	public static final String APP_PREFIX = "app#";
	public static final String CLOUD_PREFIX = "cloud#";
	/**
	 * Prefixes of runtime control keys; each is followed by a lowercased menu id, so the icon,
	 * selector and label of one card share a suffix, e.g. iconapabc, vectorapabc, labelapabc.
	 */
	public static final String ICON_PREFIX = "iconap";
	public static final String PANEL_PREFIX = "panelap";
	public static final String LABEL_PREFIX = "labelap";
	public static final String CARD_PREFIX = "cardap";
	public static final String VECTOR_PREFIX = "vectorap";
	/**
	 * Container that receives every runtime title label and card panel.
	 */
	public static final String PANEL_CONTAINER = "flexpanel_menucards";
	/**
	 * Label that shows how many entries are currently selected.
	 */
	public static final String COUNT_LABEL = "label_count";
	
	public static final String DEFAULT_ICONURL = "/icons/pc/entrance/default_48_48.png";
	
	/**
	 * These two font classes also serve as selection state: click stores one of them in the page
	 * cache under each vector key and reads it back to decide the toggle direction.
	 */
	public static final String UNSELECT_FONT = "kdfont kdfont-fuxuankuangweixuanzhong_yuan";
	public static final String SELECTED_FONT = "kdfont kdfont-fuxuankuangxuanzhong_yuan";
	
	public static final String CLOUD_APP_TREE = "tree_cloudappmenu";
	/**
	 * Page cache key of a JSON map from lowercased menu id to the node id recorded at selection
	 * time; it is written by afterCreateNewData and click, and read by refreshMenuCardPanel and
	 * btnok.
	 */
	public static final String SELECTED_NODE = "cache_selectedNode";

	/**
	 * Built in initialize over this form's page cache, so it is only usable after initialize has
	 * run.
	 */
	private PortalMenuService menuService;
	
	private TreeService treeService = new TreeServiceImpl();

	@Override
	public void initialize() {
		super.initialize();
		// The item ids appfunc and link are the values listboxClick switches on to choose the tab.
		Listbox listbox = this.getControl("listboxap");
		List<ListboxItem> listboxItems = new ArrayList<>();
		ListboxItem listboxItem = new ListboxItem("appfunc", ResManager.loadKDString("应用功能","QuickLaunchConfigPlugin_0", "mpscmm-msbd-workbench", new Object[0]));
		listboxItems.add(listboxItem);
		listboxItem = new ListboxItem("link", ResManager.loadKDString("外部链接","QuickLaunchConfigPlugin_1", "mpscmm-msbd-workbench", new Object[0]));
		listboxItems.add(listboxItem);
		listbox.addItems(listboxItems);
		this.menuService = new PortalMenuService(this.getPageCache());
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 注册“选择图片”、确认、取消按钮单击事件
		this.addClickListeners(new String[] { "btnok", "btncancel", "icon_menu", "icon_link" });

		TreeView treeCloudAppMenu = this.getView().getControl(CLOUD_APP_TREE);
		treeCloudAppMenu.addTreeNodeClickListener(this);
		
		Listbox listbox = this.getControl("listboxap");
		listbox.addListboxClickListener(this);
		
		Search searchTreeNode = this.getControl("treenodesearch");
		searchTreeNode.addEnterListener(this);
		
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// menuMap uses the same JSON form as SELECTED_NODE, so menus preselected by the caller are
		// drawn as ticked and counted from the start.
		String menuStr = (String) this.getView().getFormShowParameter().getCustomParam("menuMap");
		if (StringUtils.isNotEmpty(menuStr)) {
			Map<String, String> cacheMenuMap = (Map<String, String>) SerializationUtils.fromJsonString(menuStr, Map.class);
			this.getPageCache().put(SELECTED_NODE, menuStr);
			Label count = this.getControl(COUNT_LABEL);
			count.setText(String.valueOf(cacheMenuMap.size()));
			this.getView().updateView(COUNT_LABEL);
		}
		// Runs after the preselection is cached, because the programmatic node click inside it
		// draws cards whose tick state depends on that cache.
		this.initCloudAppTree();
	}

	/*
	 * 初始化生命云左树
	 */
	private void initCloudAppTree() {

		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(log, this.getView());

		// 根据角色信息查询管控角色可访问的云、应用
		JSONArray resultApps = portalUtil.getUserHasPerApp();
		// With no permitted apps the tree stays empty and the nodes cache is never filled, so a
		// later search has no tree to rebuild.
		if (resultApps == null || resultApps.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("没有获取到应用。", "QuickLaunchConfigPlugin_2", "mpscmm-msbd-workbench", new Object[0]));
			return;
		}
		// 将应用Json数组信息转成tree形式json
		TreeNode rootNode = treeService.buildTree(resultApps);

		TreeView tree = this.getView().getControl(CLOUD_APP_TREE);
		tree.addNodes(rootNode.getChildren());

		// 树主动点，增加监听，触发树事件
		String json = SerializationUtils.toJsonString(rootNode);
		// The whole tree is kept as JSON so search can rebuild it without querying permissions
		// again.
		this.getPageCache().putBigObject("nodes", json);
		// Simulates a click on the current app's node, which reaches treeNodeClick and draws that
		// app's cards.
		treeService.clickCurrentAppNode(this.getView(), CLOUD_APP_TREE, rootNode, this);
	}

	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) e.getReturnData();
		// Null when the selector was closed without a choice; both icons are then left unchanged.
		if (map == null) {
			return;
		}
		String iconKey = (String) map.get("value");
		if ("callback_menu".equals(actionId)) {
			Icon iconMenu = this.getControl("icon_menu");
			// The menu branch accepts a blank key, whereas the link branch below ignores one.
			iconMenu.setIconKey(iconKey);
			this.getPageCache().put("cache_menuicon", iconKey);
		} else if ("callback_link".equals(actionId)) {
			if (StringUtils.isBlank(iconKey)) {
				return;
			}
			Icon iconLink = this.getControl("icon_link");
			iconLink.setIconKey(iconKey);
			// Cached so btnok can put it in the returned link row.
			this.getPageCache().put("cache_linkIcon", iconKey);
		}
	}

	public void click(EventObject evt) {
		super.click(evt);
		String key = null;
		Object source = evt.getSource();
		if (source instanceof Control) {
			Control control = (Control) source;
			key = control.getKey();
		}
		if (key == null) {
			return;
		}
		// Fixed buttons are handled here; runtime vector keys fall through to the prefix check
		// after the switch.
		switch (key) {
		case "btnok":
			Tab tab = this.getControl("tabap");
			String curTabId = tab.getCurrentTab();
			List<Map<String, Object>> returnData = new ArrayList<>();
			// The active tab decides which kind of row is returned; if it is neither tab, an empty
			// list is returned.
			if ("tabpage_appfunc".equals(curTabId)) {
				String selStr = this.getPageCache().get(SELECTED_NODE);
				if (StringUtils.isNotEmpty(selStr)) {
					Map<String, String> selMap = (Map<String, String>) SerializationUtils.fromJsonString(selStr, Map.class);
					//把选中项放入返回输出字段中
					for(Entry<String, String> entry : selMap.entrySet()) {
						Map<String, Object> returnMap = new HashMap<String, Object>();
						// getMenuInfoMap caches original id by lowercased id; the lowercased key
						// is used as is when that mapping is absent, as for a preselected menu
						// whose app was never opened in this dialog.
						String menuId = this.getPageCache().get(entry.getKey());
						if (StringUtils.isBlank(menuId)) {
							menuId = entry.getKey();
						}
						String appId = entry.getValue();
						returnMap.put("cache_sel_appId", appId);
						returnMap.put("cache_sel_menuId", menuId);
						returnMap.put("launchType", "launchType_menu");
						returnData.add(returnMap);
					}
				}
			} else if ("tabpage_link".equals(curTabId)) {
				if ((this.getModel().getValue("url") == null)
						|| (StringUtils.isBlank(getModel().getValue("url").toString()))) {
					this.getView().showTipNotification(
							ResManager.loadKDString("“网址”不能为空。", "QuickLaunchConfigPlugin_3", "mpscmm-msbd-workbench", new Object[0]));
					return;
				}
				String url = (String) this.getModel().getValue("url");
				int index = url.indexOf(".");
				if (index < 0) {
					this.getView().showTipNotification(ResManager.loadKDString("“网址”不合法，请重新输入。", "QuickLaunchConfigPlugin_4", "mpscmm-msbd-workbench",
							new Object[0]));
					return;
				}
				if ((!url.toLowerCase().startsWith("http://")) && (!url.toLowerCase().startsWith("https://"))) {
					this.getView().showTipNotification("“网址”必须以http://或  https:// 开头。");
					return;
				}
				// The title may be a localized value; only its current-locale text is tested for
				// null, but the whole value is serialized into the result.
				Object value = this.getModel().getValue("title");
				Object textValue = value;
				if (value instanceof OrmLocaleValue) {
					OrmLocaleValue ormLocaleValue = (OrmLocaleValue) value;
					textValue = ormLocaleValue.getLocaleValue();
				}
				if (textValue == null) {
					this.getView().showTipNotification(
							ResManager.loadKDString("“标题”不能为空。", "QuickLaunchConfigPlugin_5", "mpscmm-msbd-workbench", new Object[0]));
					return;
				}
				String titleJson = null;
				// If serialization fails the error is logged, titleJson stays null and the link
				// row is still returned.
				try {
					titleJson = JSONUtils.toString(value);
				} catch (IOException e) {
					log.error("JSONUtils toString error", e);
				}

				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("launchType", "launchType_link");
				returnMap.put("cache_linkUrl", url);
				returnMap.put("cache_linkTitle", titleJson);
				returnMap.put("cache_linkIcon", this.getPageCache().get("cache_linkIcon"));
				returnData.add(returnMap);
			}
			getView().returnDataToParent(returnData);
			// Returning data before closing lets the parent form receive it.
			this.getView().close();
			break;
		case "icon_menu":
			this.showImageSelForm("callback_menu");
			break;
		case "icon_link":
			this.showImageSelForm("callback_link");
			break;
		}
		// Clicks on a card's icon also arrive here under the vector key, because onGetControl maps
		// icon keys onto vector keys.
		if (key.startsWith(VECTOR_PREFIX)) {
			Vector vectorIcon = this.getView().getControl(key);
			// 当前应用是否已被选中
			String vectorUrl = this.getPageCache().get(key);
			// 已选应用集合
			String selStr = this.getPageCache().get(SELECTED_NODE);
			Map<String, String> selMap = null;
			// A blank or unparsable cache value yields an empty map, so the first selection starts
			// a new map.
			if (StringUtils.isNotEmpty(selStr)) {
				selMap = (Map<String, String>) SerializationUtils.fromJsonString(selStr, Map.class);
				if (selMap == null) {
					selMap = new HashMap<String, String>();
				}
			} else {
				selMap = new HashMap<String, String>();
			}
			// 修改已选应用数量
			Label countLabel = this.getControl(COUNT_LABEL);
			// Blank or unselected state means the click selects; any other stored value means it
			// deselects.
			if (StringUtils.isBlank(vectorUrl) || UNSELECT_FONT.equals(vectorUrl)) {
				// 如果当前应用没有被选中，则设置被选中。
				vectorIcon.setFontClass(SELECTED_FONT);
				this.getPageCache().put(key, SELECTED_FONT);

				TreeView cloudAppTree = this.getControl(CLOUD_APP_TREE);
				// The value stored for the menu is the id of the tree node focused at click time.
				Map<String, Object> focusNode = cloudAppTree.getTreeState().getFocusNode();
				if (focusNode == null) {
					log.error("QuickLaunchConfigPlugin click focusNode is null");
					// Returns after the font change but before the cache, count and selection map
					// are written.
					return;
				}
				String appId = focusNode.get("id").toString();
				// The key suffix is the lowercased menu id, e.g. vectorapabc gives abc, the same
				// form used by the tick check in refreshMenuCardPanel.
				selMap.put(key.substring(VECTOR_PREFIX.length()), appId);
				countLabel.setText(String.valueOf(selMap.size()));
				this.getView().updateView(COUNT_LABEL);
			} else {
				// 如果当前应用已经被选中，则设为可选中。
				vectorIcon.setFontClass(UNSELECT_FONT);
				this.getPageCache().put(key, UNSELECT_FONT);
				// Removing an id that is absent leaves the map and the count unchanged.
				selMap.remove(key.substring(VECTOR_PREFIX.length()));
				countLabel.setText(String.valueOf(selMap.size()));
				this.getView().updateView(COUNT_LABEL);
			}
			// Written back on every toggle so btnok and later card redraws see the current
			// selection.
			this.getPageCache().put(SELECTED_NODE, SerializationUtils.toJsonString(selMap));
		}
	}

	/**
	 * 读取应用权限下所有portal菜单
	 */
	private Map<String, Map<String, String>> getMenuInfoMap(String appID, Map<String, List<String>> menuRelationMap) {
		// 用户分配权限获取的菜单
		List<AppMenuInfo> menus = this.menuService.getHasPermMenuByAppId(RequestContext.get().getCurrUserId(), appID, true);
		// 菜单信息
		Map<String, Map<String, String>> menuInfos = new HashMap<>(menus.size());
		// Builds a map from menu id to its string fields for the menus the current user may open
		// in the app, and fills the caller's relation map from parent id to child ids; a null
		// relation map is replaced by a local one the caller never sees.
		Map<String, String> menuInfo = null;
		// 权限菜单中的父子关系维护
		if (menuRelationMap == null) {
			menuRelationMap = new HashMap<>();
		}
		for (AppMenuInfo menu : menus) {
			String menuId = menu.getId();
			// The lowercase-to-original mapping is cached for every menu, including the #hpce ones
			// skipped below, so btnok can restore the id's case.
			this.getPageCache().put(menuId.toLowerCase(), menuId);
			if (menuId.endsWith("#hpce")) {
				// 跳过以#hpce结尾的菜单
				continue;
			}
			menuInfo = new HashMap<>(6);
			String parentId = menu.getParentId();
			menuInfo.put(MENU_ID, menuId);
			menuInfo.put(PARENT_ID, parentId);
			menuInfo.put("text", menu.getName().getLocaleValue());
			menuInfo.put(FORM_ID, menu.getFormId());
			menuInfo.put("linkUrl", menu.getLinkUrl());
			// A missing sequence becomes "0" so the sort in refreshMenuCardPanel always has a
			// number to parse.
			menuInfo.put("seq", menu.getSeq() == null ? "0" : menu.getSeq().toString());
			menuInfo.put("icon", menu.getShortcutIcon());
			menuInfo.put("menuType", menu.getMenuType());
			menuInfos.put(menuId, menuInfo);
			// 维护所有菜单的父子关系
			menuRelationMap.computeIfAbsent(parentId, (k) -> new ArrayList<>()).add(menuId);
		}

		// 移除没有叶子并且链接和formid都为空的节点
		Set<String> needDel = new HashSet<>();
		// Pruning is a single pass: a group whose only child is itself an empty group keeps that
		// child in its relation list, so the parent survives while the child is removed.
		String key = null;
		for (Entry<String, Map<String, String>> entry : menuInfos.entrySet()) {
			key = entry.getKey();
			menuInfo = entry.getValue();
			String formId = menuInfo.get(FORM_ID);
			String linkUrl = menuInfo.get("linkUrl");
			List<String> children = menuRelationMap.get(entry.getKey());
			// A menu is dropped only when it has no form, no link and no children.
			if (StringUtils.isBlank(formId) && StringUtils.isBlank(linkUrl) && (children == null || children.isEmpty())) {
				needDel.add(key);
			}
		}
		if (needDel.isEmpty()) {
			return menuInfos;
		}

		// Removal happens after the loop so the map is not changed while its entries are being
		// iterated.
		for (String id : needDel) {
			menuInfos.remove(id);
		}
		return menuInfos;
	}

	/**
	 * 左树节点单击处理
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent e) {

		TreeView srcTreeView = (TreeView) e.getSource();
		// The focus node is read from the tree's state and is used as a map of node attributes
		// such as id and parentid.
		Map<String, Object> focusNodeMap = srcTreeView.getTreeState().getFocusNode();

		// 当前选中树的key
		String treeKey = srcTreeView.getKey();
		// 当前节点id
		String nodeId = (String) focusNodeMap.get("id");

		// 点击生命云左树节点，右侧区域刷新展示应用的菜单分类
		if (CLOUD_APP_TREE.equals(treeKey)) {
			// 判断是父节点还是叶子节点，如果是父节点，则展开树；如果是叶子节点，则生成该节点下的卡片并在右侧区域展示；
			String parentId = (String) focusNodeMap.get("parentid");
			// A node without a parent id is treated as a grouping node and only expanded; no cards
			// are drawn.
			if(StringUtils.isBlank(parentId)) {
				//非应用节点，展开树
				srcTreeView.expand(nodeId);
				return;
			}
			// Both branches pass the same node id; refreshMenuCardPanel itself tells menu nodes
			// from app nodes by the menu# prefix.
			if (nodeId.startsWith(MENU_PREFIX)) {
				this.refreshMenuCardPanel(nodeId);
			} else {
				this.refreshMenuCardPanel(nodeId);
			}
		}
	}

	/**
	 * 刷新卡片区域
	 * 
	 * @param nodeId
	 */
	private void refreshMenuCardPanel(String nodeId) {

		// Clears the runtime controls of the previous refresh, then draws either the cards under
		// one menu node or, for an app node, a titled section of cards for each first-level menu,
		// recording the new top-level keys for the next refresh.
		List<String> controlKey = new ArrayList<>();
		// Keys saved at the end of the previous refresh; each one is deleted from the card
		// container before new controls are added.
		String controlKeyJsonStr = this.getPageCache().get("controlKey");
		Container cardPanel = this.getControl(PANEL_CONTAINER);
		// 清空面板上的卡片及标题
		if (StringUtils.isNotEmpty(controlKeyJsonStr)) {
			controlKey = SerializationUtils.fromJsonStringToList(controlKeyJsonStr, String.class);
			for (String key : controlKey) {
				cardPanel.deleteControls(new String[] { key });
			}
			this.getView().updateView(PANEL_CONTAINER);
			controlKey.clear();
		}

		// 返回值输出字段字符串
		String selStr = this.getPageCache().get(SELECTED_NODE);
		Map<String, String> selMap = new HashMap<String, String>();
		if (StringUtils.isNotEmpty(selStr)) {
			selMap = (Map<String, String>) SerializationUtils.fromJsonString(selStr, Map.class);
		}

		if (nodeId.startsWith(MENU_PREFIX)) {
			
			// For a menu node the app comes from the dialog's show parameter, not from the tree;
			// when it is blank the panel stays empty after being cleared.
			String appNum =  this.getView().getFormShowParameter().getAppId();
			if (StringUtils.isBlank(appNum)) {
				return;
			}
			String appId = AppMetadataCache.getAppInfo(appNum).getId();

			// 定义父子级菜单的映射关系表
			Map<String, List<String>> menuRelationMap = new HashMap<>();
			// 获取权限内App下所有portal菜单,get全部可见portal菜单，传入菜单关系表
			Map<String, Map<String, String>> menuInfoMap = getMenuInfoMap(appId, menuRelationMap);
			// Blacklisted menus are skipped both as the clicked menu and as any card below it.
			List<String> menuBlackList = CardUtils.getProductBlackMenus(appNum);
			for (Entry<String, Map<String, String>> entry : menuInfoMap.entrySet()) {
				String id = entry.getKey();
				if (StringUtils.isBlank(id)) {
					continue;
				}
				// Only the menu whose id equals the node id after menu#, compared with case, is
				// drawn, e.g. node menu#ABC matches menu ABC but not abc.
				if (nodeId.substring(MENU_PREFIX.length()).equals(id)
						&& !menuBlackList.contains(id)) {
					List<Map<String, Object>> list = new ArrayList<>();
					
					//创建卡片区域布局
					FlexPanelAp outerPanel = new FlexPanelAp();
					outerPanel.setKey(PANEL_PREFIX + id.toLowerCase());
					// Only controls added directly to the card container are recorded; item
					// panels, icons, selectors and labels live inside this outer panel.
					controlKey.add(PANEL_PREFIX + id.toLowerCase());
					outerPanel.setDirection("row");
					outerPanel.setGrow(1);
					outerPanel.setShrink(0);
					outerPanel.setWidth(new LocaleString(PX));
					outerPanel.setOverflow("auto");

					Style style = outerPanel.getStyle();
					if (style == null) {
						style = new Style();
					}
					Padding padding = new Padding();
					padding.setTop("15px");
					style.setPadding(padding);
					outerPanel.setStyle(style);

					//卡片区域图标布局
					// 当前父菜单下（包括子菜单）
					List<Map<String, String>> curAndSubMenus = getCurAndSubMenus(id, menuInfoMap, menuRelationMap);
					if ((curAndSubMenus == null) || (curAndSubMenus.isEmpty())) {
						// Returns before controlKey is written back, so the cache keeps the keys
						// from the earlier refresh.
						return;
					}
					for (Map<String, String> menuInfo : curAndSubMenus) {
						String menuId = menuInfo.get(MENU_ID);
						if (menuBlackList.contains(menuId)) {
							continue;
						}
						
						//卡片区域竖向容器布局
						FlexPanelAp itemPanel =  new FlexPanelAp();
						itemPanel.setKey("panelap_item_" + menuId.toLowerCase());
						itemPanel.setDirection("row");
						itemPanel.setAlignItems("center");
						itemPanel.setGrow(0);
						itemPanel.setJustifyContent("center");
						itemPanel.setAlignItems("center");
						itemPanel.setShrink(0); 
						itemPanel.setOverflow("hidden");
						itemPanel.setWidth(new LocaleString("100px"));
						
						style = itemPanel.getStyle();
						if (style == null) {
							style = new Style();
						}
						padding = new Padding();
						padding.setLeft("5px");
						padding.setTop("5px");
						padding.setBottom("5px");
						style.setPadding(padding);
						itemPanel.setStyle(style);
						
						String name = menuInfo.get("text");
						String iconUrl = menuInfo.get("icon");

						IconAp icon = new IconAp();
						icon.setKey(ICON_PREFIX + menuId.toLowerCase());
						icon.setName(new LocaleString(name));
						
						//设置图标
						if (StringUtils.isBlank(iconUrl)) {
							icon.setImageKey(DEFAULT_ICONURL);
						} else {
							icon.setImageKey(iconUrl);
						}
						icon.setHeight(new LocaleString("48px"));
						icon.setWidth(new LocaleString("48px")); // 通用图标大小
						//设置边框弧度
						icon.setRadius("6px");
						style = new Style();
						Margin margin = new Margin();
						margin.setBottom("3px");
						style.setMargin(margin);
						icon.setStyle(style);
						
						//选择框图标
						VectorAp selector = new VectorAp();
						selector.setKey(VECTOR_PREFIX + menuId.toLowerCase());
						selector.setName(new LocaleString());
						//设置选择框图标样式
						if (!selMap.containsKey(menuId.toLowerCase())) {
							// 未选择的界面
							selector.setfontClass(UNSELECT_FONT);
						} else {
							// 已选择的界面
							selector.setfontClass(SELECTED_FONT);
							this.getPageCache().put(selector.getKey(), SELECTED_FONT);
						}
						// 设置选择框图标大小
						selector.setFontSize(13);
						selector.setForeColor("#007fff");
						// 设置边距
						style = selector.getStyle();
						if (style == null) {
							style = new Style();
						}
						Margin selectorMargin = new Margin();
						selectorMargin.setTop("-45px");
						selectorMargin.setLeft("2px");
						style.setMargin(selectorMargin);
						selector.setStyle(style);
						selector.setAlignSelf(CENTER);

						//图标下标题栏
						LabelAp labelMenu = new LabelAp();
						labelMenu.setKey(LABEL_PREFIX + menuId.toLowerCase());
						labelMenu.setName(new LocaleString(name));
						labelMenu.setWidth(new LocaleString("90px"));
						labelMenu.setHeight(new LocaleString("31px"));
						labelMenu.setTextAlign(CENTER);
						labelMenu.setAutoTextWrap(true);
						labelMenu.setShrink(0);
						labelMenu.setLineHeight("15px");
						//设置标题栏边距
						style = labelMenu.getStyle();
						if (style == null) {
							style = new Style();
						}
						Margin labelMargin = new Margin();
						labelMargin.setLeft("-15px");
						labelMargin.setTop("5px");
						style.setMargin(labelMargin);
						labelMenu.setStyle(style);
						
						//竖向容器按顺序放入图标，选择框和标题
						itemPanel.getItems().add(icon);
						itemPanel.getItems().add(selector);
						itemPanel.getItems().add(labelMenu);
						//卡片竖向容器放入大容器内
						outerPanel.getItems().add(itemPanel);
					}
					
					// The metadata tree of panel, icons, selectors and labels becomes one control
					// description, added to the container in a single call.
					list.add(outerPanel.createControl());
					cardPanel.addControls(list);
				}
			}
		} else {
			// Here the node id is an app id: it is passed straight to getMenuInfoMap and converted
			// to an app number only for the blacklist.
			String appNum = AppMetadataCache.getAppNumberById(nodeId);

			// 定义父子级菜单的映射关系表
			Map<String, List<String>> menuRelationMap = new HashMap<>();
			// 获取权限内App下所有portal菜单,get全部可见portal菜单，传入菜单关系表
			Map<String, Map<String, String>> menuInfoMap = getMenuInfoMap(nodeId, menuRelationMap);
			// First-level menus are those whose parent id is the app id itself.
			List<Map<String, String>> firstMenu = new ArrayList<>();
			for (Entry<String, Map<String, String>> entry : menuInfoMap.entrySet()) {
				Map<String, String> value = entry.getValue();
				String parentId = value.get(PARENT_ID);
				if (nodeId.equals(parentId)) {
					firstMenu.add(value);
				}
			}
			if (firstMenu.isEmpty()) {
				return;
			}
			// Sorted ascending by seq parsed as short, e.g. seq 10, 0 and 5 give the order 0, 5,
			// 10; both values fit in a short, so their difference cannot overflow an int.
			Collections.sort(firstMenu, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> map1, Map<String, String> map2) {
					short seq1 = Short.parseShort(map1.get("seq"));
					short seq2 = Short.parseShort(map2.get("seq"));
					return seq1 - seq2;
				}
			});

			List<String> menuBlackList = CardUtils.getProductBlackMenus(appNum);
			for (Map<String, String> menu : firstMenu) {

				String id = menu.get(MENU_ID);
				if (menuBlackList.contains(id)) {
					continue;
				}

				String text = menu.get("text");
				List<Map<String, Object>> list = new ArrayList<>();

				LabelAp labelTitle = new LabelAp();
				// The section title's key is the bare lowercased menu id, with no prefix.
				labelTitle.setKey(id.toLowerCase());
				controlKey.add(id.toLowerCase());
				labelTitle.setName(new LocaleString(text));
				labelTitle.setFontSize(18);
				labelTitle.setHeight(new LocaleString("30px"));
				labelTitle.setWidth(new LocaleString(PX));
				labelTitle.setShrink(0);
				Style style = labelTitle.getStyle();
				if (style == null) {
					style = new Style();
				}
				Margin margin = new Margin();
				margin.setTop("20px");
				margin.setLeft("20px");
				style.setMargin(margin);
				labelTitle.setStyle(style);
				
						
				//加入容器布局
				FlexPanelAp outerPanel = new FlexPanelAp();
				outerPanel.setKey(PANEL_PREFIX + id.toLowerCase());
				controlKey.add(PANEL_PREFIX + id.toLowerCase());
				outerPanel.setDirection("row");
				outerPanel.setGrow(0);
				outerPanel.setShrink(0);
				outerPanel.setWidth(new LocaleString(PX));
				outerPanel.setOverflow("auto");
				
				style = outerPanel.getStyle();
				if (style == null) {
					style = new Style();
				}
				Padding padding = new Padding();
				padding.setTop("15px");
				style.setPadding(padding);
				outerPanel.setStyle(style);
				
				// 当前父菜单下（包括子菜单）
				List<Map<String, String>> curAndSubMenus = getCurAndSubMenus(id, menuInfoMap, menuRelationMap);
				if ((curAndSubMenus == null) || (curAndSubMenus.isEmpty())) {
					// The title and panel keys are already recorded, but neither control is added
					// for this section.
					continue;
				}
				for (Map<String, String> menuInfo : curAndSubMenus) {
					String menuId = menuInfo.get(MENU_ID);
					if (menuBlackList.contains(menuId)) {
						continue;
					}
					
					//卡片区域竖向容器布局
					FlexPanelAp itemPanel =  new FlexPanelAp();
					itemPanel.setKey("panelap_item_" + menuId.toLowerCase());
					itemPanel.setDirection("row");
					itemPanel.setAlignItems("center");
					itemPanel.setGrow(0);
					itemPanel.setJustifyContent("center");
					itemPanel.setAlignItems("center");
					itemPanel.setShrink(0); 
					itemPanel.setOverflow("hidden");
					itemPanel.setWidth(new LocaleString("100px"));
					
					style = itemPanel.getStyle();
					if (style == null) {
						style = new Style();
					}
					padding = new Padding();
					padding.setLeft("5px");
					padding.setTop("5px");
					padding.setBottom("5px");
					style.setPadding(padding);
					itemPanel.setStyle(style);

					String name = menuInfo.get("text");
					String iconUrl = menuInfo.get("icon");

					IconAp icon = new IconAp();
					icon.setKey(ICON_PREFIX + menuId.toLowerCase());
					icon.setName(new LocaleString(name));
					if (StringUtils.isBlank(iconUrl)) {
						icon.setImageKey(DEFAULT_ICONURL);
					} else {
						icon.setImageKey(iconUrl);
					}
					icon.setHeight(new LocaleString("48px"));
					icon.setWidth(new LocaleString("48px")); // 通用图标大小
					icon.setRadius("6px");
					style = new Style();
					margin = new Margin();
					margin.setBottom("3px");
					style.setMargin(margin);
					icon.setStyle(style);
					
					//选择框图标
					VectorAp selector = new VectorAp();
					selector.setKey(VECTOR_PREFIX + menuId.toLowerCase());
					selector.setName(new LocaleString());
					if (!selMap.containsKey(menuId.toLowerCase())) {
						// 未选择界面
						selector.setfontClass(UNSELECT_FONT);
					} else {
						// 已选择界面
						selector.setfontClass(SELECTED_FONT);
						this.getPageCache().put(selector.getKey(), SELECTED_FONT);
					}
					// 设置图标大小
					selector.setFontSize(13);
					selector.setForeColor("#007fff");

					// 设置边距
					style = selector.getStyle();
					if (style == null) {
						style = new Style();
					}
					Margin selectorMargin = new Margin();
					selectorMargin.setTop("-45px");
					selectorMargin.setLeft("2px");
					style.setMargin(selectorMargin);
					selector.setStyle(style);
					selector.setAlignSelf(CENTER);

					LabelAp labelMenu = new LabelAp();
					labelMenu.setKey(LABEL_PREFIX + menuId.toLowerCase());
					labelMenu.setName(new LocaleString(name));
					labelMenu.setWidth(new LocaleString("90px"));
					labelMenu.setTextAlign(CENTER);
					labelMenu.setAutoTextWrap(true);
					labelMenu.setShrink(0);
					labelMenu.setLineHeight("15px");
					
					//设置标题栏边距
					style = labelMenu.getStyle();
					if (style == null) {
						style = new Style();
					}
					Margin labelMargin = new Margin();
					labelMargin.setLeft("-15px");
					labelMargin.setTop("5px");
					style.setMargin(labelMargin);
					labelMenu.setStyle(style);

					itemPanel.getItems().add(icon);
					itemPanel.getItems().add(selector);
					itemPanel.getItems().add(labelMenu);
					outerPanel.getItems().add(itemPanel);
				}
				// The title goes in before its panel so each section heading appears above its
				// cards.
				list.add(labelTitle.createControl());
				list.add(outerPanel.createControl());
				cardPanel.addControls(list);
			}
		}
		// Saved so the next refresh can delete exactly these controls.
		getPageCache().put("controlKey", SerializationUtils.toJsonString(controlKey));
	}

	/**
	 * 获取当前一级节点及其下的所有子节点
	 */
	private List<Map<String, String>> getCurAndSubMenus(String id, Map<String, Map<String, String>> menuInfoMap,
			Map<String, List<String>> menuRelationMap) {
		// Collects the menu and all its descendants depth-first, parent before children, keeping
		// only page or link entries. For example, group A with children B (page with form) and C
		// (link with URL) yields B, C, while A itself is left out but still searched.
		List<Map<String, String>> menuItems = new ArrayList<>();
		Map<String, String> menuInfo = menuInfoMap.get(id);
		if ((menuInfo == null) || (menuInfo.isEmpty())) {
			// Ids pruned or skipped in getMenuInfoMap are absent here and contribute nothing,
			// together with their subtree.
			return menuItems;
		}
		// 菜单类型为页面或者为链接
		if (menuConfigValid(menuInfo)) {
			menuItems.add(menuInfo);
		}
		List<String> subMenus = menuRelationMap.get(id);
		if ((subMenus == null) || (subMenus.isEmpty())) {
			return menuItems;
		}
		for (String subMenuId : subMenus) {
			List<Map<String, String>> subMenuInfos = getCurAndSubMenus(subMenuId, menuInfoMap, menuRelationMap);
			menuItems.addAll(subMenuInfos);
		}
		return menuItems;
	}

	// 菜单类型是否合法
	private boolean menuConfigValid(Map<String, String> menuInfo) {
		// Valid means a page type with a form id, or a link type with a link URL; any other type
		// is rejected.
		String menuType = menuInfo.get("menuType");
		return ((MenuTypeEnum.PAGE.getCode().equals(menuType)) && (StringUtils.isNotEmpty(menuInfo.get(FORM_ID))))
				|| ((MenuTypeEnum.LINK.getCode().equals(menuType)) && (StringUtils.isNotEmpty(menuInfo.get("linkUrl"))));
	}

	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
		// Controls added at runtime with the vector or icon prefix are resolved here into vectors
		// whose clicks go to this plugin's click handler.
		String key = e.getKey();
		if (key.startsWith(VECTOR_PREFIX)) {
			Vector vector = new Vector();
			vector.setKey(key);
			vector.setView(this.getView());
			vector.addClickListener(this);
			e.setControl(vector);
		} else if (key.startsWith(ICON_PREFIX)) {
			Vector vector = new Vector();
			// An icon key is turned into its card's vector key, e.g. iconapabc becomes
			// vectorapabc, so clicking the picture toggles the same selection as the checkbox.
			vector.setKey(VECTOR_PREFIX + key.substring(ICON_PREFIX.length()));
			vector.setView(this.getView());
			vector.addClickListener(this);
			e.setControl(vector);
		}
	}

	/**
	 * 加载图片选择页
	 * 
	 * @param callBackId
	 */
	private void showImageSelForm(String callBackId) {
		// Opens the picture selector as a modal form; the callback id later tells closedCallBack
		// which icon to update.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("ide_pictureselector");
		parameter.setCloseCallBack(new CloseCallBack(this, callBackId));
		this.getView().showForm(parameter);
	}

	@Override
	public void listboxClick(ListboxEvent e) {
		// Switching the listbox item only changes the visible tab; btnok later reads that tab to
		// decide what is returned.
		String itemId = e.getItemId();
		switch (itemId) {
		case "appfunc":
			this.showTab("tabpage_appfunc");
			break;
		case "link":
			this.showTab("tabpage_link");
			break;
		}
	}

	private void showTab(String key) {
		Tab tab = this.getControl("tabap");
		// Activates the tab page with the given key.
		tab.activeTab(key);
	}
	
	//生命云左树搜索
	@Override
	public void search(SearchEnterEvent e) {
		Search search = (Search) e.getSource();
		// Only the tree search box is handled; other search controls are ignored.
		if (!org.apache.commons.lang.StringUtils.equals("treenodesearch", search.getKey())) {
			return;
		}

		String searchText = e.getText();
		// Rebuilds the tree from the JSON cached in initCloudAppTree; that cache is only filled
		// when permitted apps were found.
		String json = this.getPageCache().getBigObject("nodes");
		TreeNode rootNode = SerializationUtils.fromJsonString(json, TreeNode.class);
				
		// Searches by text within the rebuilt tree and applies the result to the cloud app tree
		// shown in this view.
		LeftTreeSearchUtil.searchNodeByTextInTree(CLOUD_APP_TREE, rootNode, searchText, this.getView());
	}
	
}
