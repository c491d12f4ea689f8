/*
 * Builds the list of service apps a user may open in the portal, starting from every app the
 * system reports and narrowing it step by step. The data is a JSONArray of groups, each an inner
 * JSONArray mixing a cloud entry (one with a non-null iscloud) with app entries. Every filter
 * walks this shape, removes app entries in place and drops any group left with a single element.
 * getAppsAfterFilter runs the licence filter and the disabled-app filter, merges in gray-release
 * apps, applies the blacklist and filterApp permission checks, and ends with the public/private
 * cloud filter. The public getters fetch the full list and send the current request user through
 * that chain.
 */
package kd.mpscmm.msbd.workbench.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

/**
 * 获取有使用权限的服务应用
 */
public class PortalUsableFuncUtil {

	/**
	 * Written to by every method, so callers must pass a non-null logger.
	 */
	private Log logger = null;
	/**
	 * Used only for tip notifications on the early returns in getAppsAfterFilter; null with the
	 * one-argument constructor, and then those tips are skipped.
	 */
	private IFormView view = null;

	public PortalUsableFuncUtil(Log logger) {
		this.logger = logger;
	}

	public PortalUsableFuncUtil(Log logger, IFormView view) {
		this.logger = logger;
		this.view = view;
	}

	/**
	 * 获取所有的应用列表
	 */
	public JSONArray getAllAppsInSystem() {
		// The cache is read only to choose the timing-log label: a blank cache selects the "before
		// cache" text, otherwise the "after cache" text is kept.
		String portalAppInfo = MetadataDao.getAllPortalAppCache();
		String log = ResManager.loadKDString("整体缓存后耗时：", "PortalUsableFuncUtil_0", "mpscmm-msbd-workbench", new Object[0]);
		if (StringUtils.isBlank(portalAppInfo)) {
			log = ResManager.loadKDString("整体缓存前耗时：", "PortalUsableFuncUtil_1", "mpscmm-msbd-workbench", new Object[0]);
		}

		long start = System.currentTimeMillis();
		JSONArray allAppsInSystem = BizAppServiceHelp.getAllAppInfo();
		// Elapsed milliseconds are divided by 1000.0, so a 1534 ms fetch logs as 1.534 seconds.
		logger.warn(log + (System.currentTimeMillis() - start) / 1000.0 + "秒");
		return allAppsInSystem;
	}

	/**
	 * 根据人员获取服务应用
	 */
	public JSONArray getAppsAfterFilter(JSONArray allApps, Long userId) {

		if (allApps != null && allApps.size() > 0) {
			logger.info("PortalUsableFuncUtil--allApps:" + SerializationUtils.toJsonString(allApps));
		}
		//获取可获取应用

		allApps = getAvailableApps(allApps);

		logger.info("PortalUsableFuncUtil--getAvailableApps:" + SerializationUtils.toJsonString(allApps));

		// Mutates the array returned by the licence filter in place.
		filterByDisabledAppIds(allApps);

		// 获取有权限的应用
		List<String> userBizApps = PermissionServiceHelper.getUserBizApps(userId);
		// With null or empty permissions, the list returns after only the licence and disabled-app
		// filters, so no per-user filtering is applied.
		if (userBizApps == null || userBizApps.size() == 0) {
			if (this.view != null) {
				this.view
						.showTipNotification(ResManager.loadKDString("查询用户权限应用失败，请稍后再试...", "PortalUsableFuncUtil_2", "mpscmm-msbd-workbench", new Object[0]));
			}
			return allApps;
		}
		logger.info("获取有权限的应用：" + SerializationUtils.toJsonString(userBizApps));

		// 获取用户类型
		String userTypeInContext = RequestContext.get().getUserType();
		// Same early return when the request context carries no user type.
		if (kd.bos.util.StringUtils.isEmpty(userTypeInContext)) {
			if (this.view != null) {
				this.view
						.showTipNotification(ResManager.loadKDString("查询用户类型失败", "PortalUsableFuncUtil_3", "mpscmm-msbd-workbench", new Object[0]));
			}
			return allApps;
		} else {
			// User types arrive comma-separated; empty pieces are dropped, so "1,,3" becomes [1,
			// 3].
			String[] userType = userTypeInContext.split(",");
			List<String> userTypeList = Stream.of(userType).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
			// 获取管理员
			if (PermissionServiceHelper.isAdminUser(userId) || userId.equals(10L)) {
				userTypeList.add("1");
			}
			// 是否超级管理员
			boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(userId, "10");
			// User id 10 counts as super admin whatever the permission service returns, and super
			// admins lose all-user apps in filterApp.
			if (userId.equals(10L)) {
				isSuperAdmin = true;
			}
			if (!CollectionUtils.isEmpty(userTypeList)) {
				logger.info("人员类型：" + SerializationUtils.toJsonString(userTypeList));
			}

			PermissionServiceImpl permissionService = new PermissionServiceImpl();
			Set<String> appBlackSet = permissionService.getAppBlackSet(userId);
			if (appBlackSet != null && appBlackSet.size() > 0) {
				logger.info("全员应用黑名单：" + SerializationUtils.toJsonString(appBlackSet));
			}

			List<String> appGroups = AppGroupUtils.getAppGroups(userId);
			// Gray apps indexed by cloud id, then app id; if two app groups report the same app id
			// under one cloud, the later entry replaces the earlier.
			Map<String, Map<String, JSONObject>> cloudAppMap = new HashMap<>(20);

			for (String appGroup : appGroups) {
				String cloudAppJsonStr = BizAppServiceHelp.getAppGroupAllAppInfo(appGroup);
				JSONArray cloudAppJson = JSONArray.parseArray(cloudAppJsonStr);
				for (Object appJson : cloudAppJson) {
					JSONObject jsob = (JSONObject) appJson;
					String id = jsob.getString("cloudid");
					Map<String, JSONObject> appMap = cloudAppMap.get(id);
					if (appMap == null) {
						appMap = new HashMap<>(20);
						cloudAppMap.put(id, appMap);
					}
					appMap.put(jsob.getString("id"), jsob);
				}
			}
			logger.info("PortalUsableFuncUtil--allGrayApps: " + SerializationUtils.toJsonString(cloudAppMap));
			// 从灰度应用中剔除原列表已有的应用，再把剩余的灰度应用拼到所属云的分组中
			if (!cloudAppMap.isEmpty()) {
				for (Iterator iterAllApp = allApps.iterator(); iterAllApp.hasNext();) {
					JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
					String cloudId = "";
					for (Iterator iterCloudAndApp = cloudAndApp.iterator(); iterCloudAndApp.hasNext();) {
						JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
						if (cloudOrApp.get("iscloud") != null) {
							// A group without a cloud entry keeps an empty cloudId and receives no
							// gray apps.
							cloudId = cloudOrApp.getString("id");
							continue;
						}
						if (cloudOrApp.get("iscloud") == null) {
							// 原列表已有该应用，从灰度应用中剔除
							String appId = cloudOrApp.getString("id");
							String cloudid = cloudOrApp.getString("cloudid");

							// Uses the app's own cloudid field, which need not match the id of the
							// group's cloud entry.
							Map<String, JSONObject> appMap = cloudAppMap.get(cloudid);
							if (appMap != null) {
								appMap.remove(appId);
							}

						}
					}
					// 拼灰度应用到原返回值
					if (StringUtils.isNotBlank(cloudId)) {
						Map<String, JSONObject> cloudApp = cloudAppMap.get(cloudId);
						if (cloudApp != null) {
							// Appended after the inner iterator has finished with this group, and
							// before the permission loop, so the added gray apps face the same
							// blacklist and filterApp checks.
							cloudAndApp.addAll(cloudApp.values());
						}
					}
				}
			}

			// 应用权限控制
			for (Iterator iterAllApp = allApps.iterator(); iterAllApp.hasNext();) {
				JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
				for (Iterator iterCloudAndApp = cloudAndApp.iterator(); iterCloudAndApp.hasNext();) {
					JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
					// Only app entries are tested; cloud entries are never removed.
					if (cloudOrApp.get("iscloud") == null) {
						String appId = cloudOrApp.getString("id");
						if ((appBlackSet != null && appBlackSet.contains(appId))
								|| filterApp(cloudOrApp, false, userBizApps, userTypeList, isSuperAdmin)) {
							iterCloudAndApp.remove();
						}
					}
				}
				// Only app entries are removed, so a group reduced to one element holds no apps
				// beside its cloud entry and is dropped.
				if (cloudAndApp.size() == 1) {
					iterAllApp.remove();
				}
			}

			// Runs last, so the ladder removal also applies to gray apps merged above.
			return filterAppsByPrivateOrPublicCloud(allApps);

		}
	}

	/**
	 * Removes apps whose id is in the disabled set, in place; a null or empty set leaves the list
	 * untouched.
	 */
	private void filterByDisabledAppIds(JSONArray allApps) {

		Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
		if (CollectionUtils.isEmpty(disabledAppIds)) {
			return;
		}
		for (Iterator iterAllApp = allApps.iterator(); iterAllApp.hasNext();) {
			JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
			for (Iterator iterCloudAndApp = cloudAndApp.iterator(); iterCloudAndApp.hasNext();) {
				JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
				if (cloudOrApp.get("iscloud") == null) {
					String appId = cloudOrApp.getString("id");
					if (disabledAppIds.contains(appId)) {
						iterCloudAndApp.remove();
					}
				}
			}
			if (cloudAndApp.size() == 1) {
				iterAllApp.remove();
			}
		}
	}

	/**
	 * 获取有权限的服务应用
	 */
	public Set<String> getUserHasPerAppIds() {
		// Returns null, not an empty set, when no app survives; the result is the key set of the
		// map built by getHasPerAppIdsWithCloud.
		Map<String, String> appIdsWithCloud = getHasPerAppIdsWithCloud();
		if (appIdsWithCloud == null || appIdsWithCloud.size() == 0) {
			return null;
		}
		return appIdsWithCloud.keySet();
	}

	/**
	 * 获取有权限的服务应用
	 */
	public Map<String, String> getHasPerAppIdsWithCloud() {
		// Long.parseLong throws NumberFormatException if the request user id is not numeric.
		JSONArray allApps = getAllAppsInSystem();
		// 获取当前登录用户
		Long userId = Long.parseLong(RequestContext.get().getUserId());

		allApps = getAppsAfterFilter(allApps, userId);

		if (allApps == null || allApps.size() == 0) {
			return null;
		}
		// Maps each surviving app id to its cloudid; blank ids are skipped, and a repeated id
		// keeps the cloudid seen last.
		Map<String, String> appMaps = new HashMap<>(16);
		for (Iterator iterAllApp = allApps.iterator(); iterAllApp.hasNext();) {
			JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
			for (Iterator iterCloudAndApp = cloudAndApp.iterator(); iterCloudAndApp.hasNext();) {
				JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
				if (cloudOrApp.get("iscloud") == null) {
					String id = cloudOrApp.getString("id");
					if (StringUtils.isNotBlank(id)) {
						String cloudId = cloudOrApp.getString("cloudid");
						appMaps.put(id, cloudId);
					}
				}
			}
		}
		return appMaps;
	}

	/**
	 * Same chain as getHasPerAppIdsWithCloud, but returns the grouped array itself, or null when
	 * it is empty.
	 */
	public JSONArray getUserHasPerApp() {
		JSONArray allApps = getAllAppsInSystem();
		// 获取当前登录用户
		Long userId = Long.parseLong(RequestContext.get().getUserId());
		allApps = getAppsAfterFilter(allApps, userId);
		if (allApps == null || allApps.size() == 0) {
			return null;
		}
		return allApps;
	}

	/**
	 * 获取可获取应用
	 */
	private JSONArray getAvailableApps(JSONArray allApps) {
		// Stays false if reading the parameter throws; the exception is only logged, and the list
		// is returned unfiltered.
		boolean onlyShowBuyApp = false;
		try {
			SystemParamService systemParamService = (SystemParamService) ServiceFactory.getService(SystemParamService.class);
			Object only_show_buy_app = systemParamService.loadPublicParameterFromCache("only_show_buy_app");
			// The value is compared through toString, so only text that parses as true, in any
			// case, turns the filter on.
			if (null != only_show_buy_app && Boolean.parseBoolean(only_show_buy_app.toString())) {
				onlyShowBuyApp = true;
			}
		} catch (Exception e) {
			String errMsg = ResManager.loadKDString("获取只显示购买应用开关异常,错误信息：", "PortalUsableFuncUtil_6", "mpscmm-msbd-workbench", new Object[0]);
			logger.info(errMsg + e.getMessage());

		}

		// 如果开关关闭 直接返回allapps
		if (!onlyShowBuyApp) {
			return allApps;
		}

		// An empty or null licence set also returns the list unfiltered rather than removing every
		// app.
		Set<String> apps = LicenseServiceHelper.getAvailableApps();
		// 如果可获取应用为空则直接返回allApps
		if (apps == null || apps.size() == 0) {
			logger.info("根据许可获取应用返回为空");
			return allApps;
		} else {
			logger.info("根据许可获取应用：" + apps);
		}

		for (Iterator iterAllApp = allApps.iterator(); iterAllApp.hasNext();) {
			JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
			for (Iterator iterCloudAndApp = cloudAndApp.iterator(); iterCloudAndApp.hasNext();) {
				JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
				if (cloudOrApp.get("iscloud") == null) {
					String isv = cloudOrApp.getString("isv");
					// Only apps whose isv equals this literal are checked against the licence set;
					// apps with any other isv, or none, are always kept.
					if (!"kingdee".equals(isv)) {
						continue;
					}
					String appId = cloudOrApp.getString("id");
					if (!apps.contains(appId)) {
						iterCloudAndApp.remove();
					}
				}
			}
			if (cloudAndApp.size() == 1) {
				iterAllApp.remove();
			}
		}
		return allApps;
	}

	private JSONArray filterAppsByPrivateOrPublicCloud(JSONArray allApps) {

		// Any value other than "true" (case-insensitive), including null, is treated as private
		// cloud, and then each app numbered "ladder" is removed.
		String pubTenantType = LicenseServiceHelper.getPubTenantType();

		String env = ResManager.loadKDString("获取环境是公有云还是私有云：", "PortalUsableFuncUtil_7", "mpscmm-msbd-workbench", new Object[0]);
		logger.info(env + pubTenantType);

		for (Iterator iterAllApp = allApps.iterator(); iterAllApp.hasNext();) {
			JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
			for (Iterator iterCloudAndApp = cloudAndApp.iterator(); iterCloudAndApp.hasNext();) {
				JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
				if (cloudOrApp.get("iscloud") == null) {
					String number = cloudOrApp.getString("number");
					if (!Boolean.parseBoolean(pubTenantType) && "ladder".equals(number)) {
						iterCloudAndApp.remove();
					}
				}
			}
			if (cloudAndApp.size() == 1) {
				iterAllApp.remove();
			}
		}

		return allApps;
	}

	/**
	 * Returns true when the app must be removed. Rules apply in order: a super admin loses apps
	 * with alluserapp "true"; otherwise an app absent from userBizApps and not all-user is
	 * removed; otherwise the app is removed when its user types share nothing with the user's.
	 * Later rules run only if no earlier one has already chosen removal.
	 */
	private boolean filterApp(JSONObject appObject, boolean hasPersonalApps, List<String> userBizApps,
			List<String> userTypeList, boolean isSuperAdmin) {
		boolean isRemoveApp = false;
		String appId = appObject.getString("id");

		String allUserApp = appObject.getString("alluserapp");
		String userType = appObject.getString("usertype");

		List<String> appUserTypeList = new ArrayList<>(8);
		// An app without usertype keeps an empty list, and an empty list is disjoint from any
		// list, so the last rule removes such an app.
		if (userType != null) {
			String[] appUserType = appObject.getString("usertype").split(",");
			appUserTypeList = new ArrayList<>(Arrays.asList(appUserType));
		}

		// 超级管理员剔除全员应用
		if (isSuperAdmin && "true".equals(allUserApp)) {
			isRemoveApp = true;
		}

		if (!isRemoveApp && userBizApps != null && !userBizApps.contains(appId) && !"true".equals(allUserApp)) {
			isRemoveApp = true;
		}
		// 判断用户类型权限
		for (Iterator<String> iterator = appUserTypeList.iterator(); iterator.hasNext();) {
			String appUserTypeId = iterator.next();
			if (StringUtils.isEmpty(appUserTypeId)) {
				iterator.remove();
			}
		}
		// Mutates the caller's userTypeList, which is the same list for every app in the
		// permission loop.
		for (Iterator<String> userTypeIterator = userTypeList.iterator(); userTypeIterator.hasNext();) {
			String userTypeId = userTypeIterator.next();
			if (StringUtils.isEmpty(userTypeId)) {
				userTypeIterator.remove();
			}
		}

		// 应用的用户类型与用户类型无交集则剔除
		if (!isRemoveApp && Collections.disjoint(appUserTypeList, userTypeList)) {
			isRemoveApp = true;
		}
		return isRemoveApp;
	}
}
