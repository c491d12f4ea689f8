/*
 * Backs a workbench scheme list: it vets the enable button, opens the import dialog and reports
 * its outcome, exports selected schemes as zip downloads, clears share caches after enable or
 * disable, and limits list rows to the current mode. The enable check loads the selected schemes
 * that are still disabled and groups them by form, and for personal schemes by form and creator.
 * It rejects the batch when a group holds more than one scheme or the database already has another
 * enabled scheme for that group. An export writes package files under a fresh temporary folder,
 * lists them in a manifest and zips them twice. It then publishes the outer zip as a download URL
 * and deletes the folder again. The handlers share only the list control, page cache keys and the
 * temporary directory.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ShaSignUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.AppUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.FileUtils;
import kd.mpscmm.msbd.workbench.constant.SchemeType;
import kd.mpscmm.msbd.workbench.util.AppPackageUtil;
import kd.mpscmm.msbd.workbench.util.CardUtils;
import kd.mpscmm.msbd.workbench.util.WorkBenchSchemeUtil;

public class WorkBenchSchemeListPlugin extends AbstractListPlugin {

    /**
     * Key of the list control whose selected rows are read by the enable check, the export and the
     * cache clearing.
     */
    private static final String USER_LIST = "billlistap";
    /**
     * 临时目录
     */
    private final static String LOCALPATH = System.getProperty("java.io.tmpdir") + File.separator + "KINGDEEDOWNLOAD";
    /**
     *  数据模型
     */
    private final static String DATAMODEL = "datamodel";
    /**
     * Manifest written into the data model folder; it is left out of its own file listing.
     */
    private final static String FILELIST_TXT = "filelist.txt";
    // 启用
    private static final String TBLENABLE = "tblenable";
    // 启用状态
    private static final String ENABLE_STATUS = "2";
    /**
     * Shared by every instance of the plugin; used for cache-clearing, URL-building and
     * stream-closing failures.
     */
    private static Log logger = LogFactory.getLog(WorkBenchSchemeListPlugin.class);
    /**
     * 导入
     */
    private static final String IMPORTSCHEME = "importscheme";
    /**
     * Compared with the operation key after it is lower-cased, so the constant must stay lower
     * case to match.
     */
    private static final String EXPORT_SCHEME = "exportscheme";
    /**
     * 成功标识
     */
    private static final String SUCCESS_MSG = "success";
    /**
     * 导入方案表单
     */
    private static final String IMPORT_SCHEME = "msbd_importscheme";


    /**
     * Only the enable toolbar item is checked. An empty selection returns without cancelling, so
     * the operation proceeds with nothing selected.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (TBLENABLE.equals(itemKey)) {
            BillList billList = this.getView().getControl(USER_LIST);
            ListSelectedRowCollection rows = billList.getSelectedRows();
            if (rows.size() == 0) {
                return;
            }
            // The same keys go to both checks, and each re-queries only the rows of its own scheme
            // type, so a selection may mix global and personal schemes.
            Object[] rowPKKeyArr = rows.getPrimaryKeyValues();
            // 校验是否存在两个以上启用的全局的旧方案
            boolean checkSysSchemeEnable = this.checkSysSchemeEnable(rowPKKeyArr, SchemeType.SysDefScheme.getValue());
            // The global check runs first; on failure the click is cancelled and the personal
            // check is never reached.
            if (!checkSysSchemeEnable) {
                this.getView().showTipNotification(ResManager.loadKDString("只允许启用一个全局方案。", "WorkBenchSchemeListPlugin_0", "mpscmm-msbd-workbench", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // 校验是否存在两个以上启用的个性化的旧方案
            boolean checkUserSchemeEnable = this.checkUserSchemeEnable(rowPKKeyArr, SchemeType.UserScheme.getValue());
            if (!checkUserSchemeEnable) {
                this.getView().showTipNotification(ResManager.loadKDString("同一用户，只允许启用一个个性方案。", "WorkBenchSchemeListPlugin_1", "mpscmm-msbd-workbench", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }
    }

    /**
     * 检验启用的单据管理流程旧方案的合法性
     */
    private boolean checkSysSchemeEnable(Object[] rowPKKeyArr, String schemeType) {
        // 需要启用的方案查询(启用状态为禁用的方案列表)
        DynamicObject[] schemaObject = this.getSchemeByIds(rowPKKeyArr, schemeType);
        // Passes when no selected row is a disabled scheme of this type in the current mode, e.g.
        // when all selected rows are already enabled.
        if (schemaObject == null || schemaObject.length == 0) {
            return true;
        }
        // 同一单据列表方案存在两个以上启用的方案
        boolean hasMultiEnableBizScheme = hasMultiEnableBizScheme(schemaObject, schemeType);
        // Fails when two selected schemes share a form, or when another enabled scheme already
        // covers one of their forms.
        if (hasMultiEnableBizScheme) {
            return false;
        }
        return true;
    }

    /**
     * 检验启用的单据管理流程个性化方案的合法性
     */
    private boolean checkUserSchemeEnable(Object[] rowPKKeyArr, String schemeType) {
        // 需要启用的方案查询(启用状态为禁用的方案列表)
        DynamicObject[] schemaObject = this.getSchemeByIds(rowPKKeyArr, schemeType);
        // Same early pass as the global check: nothing to enable of this type means nothing can
        // conflict.
        if (schemaObject == null || schemaObject.length == 0) {
            return true;
        }
        // 同一用户、同一单据列表方案存在两个以上启用的方案
        boolean hasMultiEnableBizScheme = hasMultiEnableUserBizScheme(schemaObject, schemeType);
        // Here conflicts are counted per form and creator pair, so two users may each enable one
        // personal scheme for the same form.
        if (hasMultiEnableBizScheme) {
            return false;
        }
        return true;
    }

    /**
     * 同一单据列表方案是否存在两个以上启用的方案
     */
    private boolean hasMultiEnableBizScheme(DynamicObject[] schemaObject, String schemeType) {
        // 按单据编码分组
        Map<String, List<DynamicObject>> schemeGroup = Arrays.stream(schemaObject)
                .collect(Collectors.groupingBy(scheme -> {
                    // Schemes without a form all map to the empty key, so two such schemes in one
                    // selection count as a conflict.
                    DynamicObject form = scheme.getDynamicObject("formnum");
                    if (form != null) {
                        return form.get("number").toString();
                    }
                    return "";
                }));
        // 同一单据列表方案存在两个以上启用的方案
        long count = schemeGroup.values().stream().filter(datas -> datas.size() > 1).count();
        // Any group with two or more selected schemes fails at once, e.g. two selected global
        // schemes for the same form.
        if (count > 0) {
            return true;
        }
        // Past this point every group holds exactly one scheme, so the first one stands for its
        // group in the database check.
        for (Map.Entry<String, List<DynamicObject>> entry : schemeGroup.entrySet()) {
            String formNum = entry.getKey();
            List<DynamicObject> schemes = entry.getValue();
            DynamicObject scheme = schemes.get(0);
            Long id = scheme.getLong("id");
            // No creator is passed for global schemes; hasSameTypeScheme ignores the creator
            // unless the type is the personal one.
            boolean exist = this.hasSameTypeScheme(id, formNum, schemeType, null);
            // 同一单据列表方案存在已启用的方案
            if (exist) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups the selected personal schemes by form and creator, then checks each pair against the
     * database. A missing form becomes an empty string and a missing creator becomes 0.
     */
    private boolean hasMultiEnableUserBizScheme(DynamicObject[] schemaObjects, String schemeType) {
        // 按单据编码,创建人分组
        Map<String, List<DynamicObject>> bizUserSchemeGroup = Arrays.stream(schemaObjects)
                .collect(Collectors.groupingBy(scheme -> {
                    DynamicObject form = scheme.getDynamicObject("formnum");
                    String formNum = "";
                    if (form != null) {
                        formNum = form.get("number").toString();
                    }
                    DynamicObject creator = scheme.getDynamicObject("creator");
                    Long creatorid = 0L;
                    if (creator != null) {
                        creatorid = creator.getLong("id");
                    }
                    // Key example: form SO with creator 1001 gives "SO,1001"; a form-less scheme
                    // gives ",1001".
                    return formNum + "," + creatorid;
                }));

        // 同一单据列表、同一用户方案存在两个以上启用的方案
        long count = bizUserSchemeGroup.values().stream().filter(datas -> datas.size() > 1).count();
        if (count > 0) {
            return true;
        }
        for (Map.Entry<String, List<DynamicObject>> entry : bizUserSchemeGroup.entrySet()) {
            String key = entry.getKey();
            // For ",1001", split gives ["", "1001"], so the form is empty and no form filter is
            // applied later; the creator id is parsed back from the second part.
            String[] appAndUser = key.split(",");
            String formNum = appAndUser[0];
            Long creator = Long.valueOf(appAndUser[1]);
            List<DynamicObject> schemes = entry.getValue();
            DynamicObject scheme = schemes.get(0);
            Long id = scheme.getLong("id");
            // The id excludes the candidate itself, and the creator narrows the match to that
            // user's schemes.
            boolean exist = this.hasSameTypeScheme(id, formNum, schemeType, creator);
            // 同一单据列表方案存在已启用的方案
            if (exist) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the selected rows of one scheme type in the current mode that are still disabled. Rows
     * that are already enabled drop out, so re-enabling them never counts as a conflict.
     */
    private DynamicObject[] getSchemeByIds(Object[] rowPKKeyArr, String schemeType) {
        String selectFields = "id,number,name,schemetype,bizapp,creator,formnum";
        QFilter qId = new QFilter("id", "in", rowPKKeyArr);
        QFilter schemeTypeFilter = new QFilter("schemetype", "=", schemeType);
        QFilter ismultiorg = new QFilter("ismultiorg", "=", CardUtils.convertModeType());
        QFilter enableFilter = new QFilter("enable", "=", Boolean.FALSE);
        QFilter[] filters = new QFilter[]{qId.and(schemeTypeFilter).and(ismultiorg).and(enableFilter)};
        // The fields are loaded so the grouping methods can read the form number and creator id.
        DynamicObject[] objs = BusinessDataServiceHelper.load("msbd_wrokbench_scheme", selectFields, filters);
        return objs;
    }

    /**
     * Tells whether another enabled scheme of this type and mode exists. The candidate id is
     * excluded, the form filter is added only for a non-blank form number, and the creator filter
     * only for the personal type.
     */
    private boolean hasSameTypeScheme(Long id, String formNum, String schemeType,
                                      Long creatorId
    ) {

        // 构造查询条件
        List<QFilter> filterList = new ArrayList<>();
        filterList.add(new QFilter("id", "!=", id));
        filterList.add(new QFilter("schemetype", "=", schemeType));
        filterList.add(new QFilter("ismultiorg", "=", CardUtils.convertModeType()));
        filterList.add(new QFilter("enable", "=", Boolean.TRUE));
        if (StringUtils.isNotBlank(formNum)) {
            filterList.add(new QFilter("formnum.number", "=", formNum));
        }
        if (SchemeType.UserScheme.getValue().equals(schemeType)) {
            filterList.add(new QFilter("creator", "=", creatorId));
        }
        // 查询同类型有无启用的方案
        return QueryServiceHelper.exists("msbd_wrokbench_scheme", filterList.toArray(new QFilter[0]));
    }

    /**
     * 操作之后
     *
     * @param evt
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // A failed operation stops here; a null result is treated as success.
        super.afterDoOperation(evt);
        String itemkey = evt.getOperateKey(); // 操作按钮标识
        OperationResult opResult = evt.getOperationResult(); // 执行结果
        if (opResult != null && !opResult.isSuccess()) {
            return;
        }
        // Operation keys are lower-cased with a fixed locale so matching does not depend on the
        // server language.
        switch (itemkey.toLowerCase(Locale.ENGLISH)) {
            // Opens the import form modally; its returned data arrives in closedCallBack under
            // this callback id.
            case IMPORTSCHEME: {
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId(IMPORT_SCHEME);
                fsp.setCloseCallBack(new CloseCallBack(this, IMPORT_SCHEME));
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(fsp);
                break;
            }
            case EXPORT_SCHEME: {
                BillList billList = this.getView().getControl(USER_LIST);
                ListSelectedRowCollection rows = billList.getSelectedRows();
                Object[] rowPKKeyArr = rows.getPrimaryKeyValues();
                if (rowPKKeyArr.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据", "WorkBenchSchemeListPlugin_2", "mpscmm-msbd-workbench", new Object[0]));
                }
                // Each selected key is cast to Long and exported on its own, so every scheme
                // produces a separate download.
                for (Object rowPKKey : rowPKKeyArr) {
                    this.exportScheme((Long) rowPKKey);
                }
                break;
            }
            // Enabling or disabling changes which group schemes are shared, so the cached share
            // ids for their forms are cleared.
            case "disable":
            case "enable":
                this.removeShareSchemeCache();
                break;
            default:
                break;
        }
    }

    /**
     * Clears share caches for the group-type schemes among the selected rows. Other scheme types
     * in the selection are filtered out by the query. Any failure is only logged, so the enable or
     * disable result shown to the user is unaffected.
     */
    private void removeShareSchemeCache() {
        try {
            BillList billList = this.getView().getControl(USER_LIST);
            ListSelectedRowCollection rows = billList.getSelectedRows();
            Object[] rowPKKeyArr = rows.getPrimaryKeyValues();
            QFilter typeFilter = new QFilter("schemetype", "=", SchemeType.GroupScheme.getValue());
            QFilter idFilter = new QFilter("id", "in", Stream.of(rowPKKeyArr).collect(Collectors.toList()));
            DynamicObjectCollection datas = QueryServiceHelper.query("msbd_wrokbench_scheme", "formnum.number", new QFilter[]{
                    idFilter, typeFilter
            });
            // A set collapses duplicates, so each form's cache is cleared once even when several
            // selected schemes share it.
            Set<String> appIds = datas.stream().map(dyObj -> dyObj.getString("formnum.number")).collect(Collectors.toSet());
            appIds.forEach(CardUtils::removeShareIdsCache);
            // A group scheme with an empty form number also triggers a clear with null.
            if (appIds.contains("")) {
                CardUtils.removeShareIdsCache(null);
            }
        } catch (Exception e) {
            logger.error("removeShareIdsCache error", e);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The import form returns either an ERROR message or an installmsg map with three lists.
        // In each list, every map key is a scheme name.
        Map<String, Object> retData = (Map<String, Object>) e.getReturnData();
        if (Objects.isNull(retData)) {
            return;
        }
        // An error message replaces the summary entirely.
        if (retData.containsKey("ERROR")) {
            this.getView().showErrorNotification((String) retData.get("ERROR"));
            return;
        }
        Map<String, List<Map<String, String>>> installmsgMap = (Map<String, List<Map<String, String>>>) retData.get("installmsg");
        if (Objects.isNull(installmsgMap)) {
            return;
        }

        List<Map<String, String>> successlist = installmsgMap.get("successlist");
        // All three outcomes go into one tip: the prefix, then each list's names followed by
        // commas and that list's status phrase. With all lists empty, only the prefix is shown.
        StringBuilder sbSuccess = new StringBuilder(ResManager.loadKDString("方案：", "WorkBenchSchemeListPlugin_3", "mpscmm-msbd-workbench", new Object[0]));
        if (Objects.nonNull(successlist) && successlist.size() > 0) {
            // Example: successlist [{A:…},{B:…}] appends "A,B," and then the success phrase.
            for (Map<String, String> success : successlist) {
                for (String key : success.keySet()) {
                    sbSuccess.append(key).append(",");
                }
            }
            sbSuccess.append(ResManager.loadKDString("已被成功执行，已生效。", "WorkBenchSchemeListPlugin_4", "mpscmm-msbd-workbench", new Object[0]));
        }
        List<Map<String, String>> repeatsqllist = installmsgMap.get("repeatsqllist");
        // 已执行过的SQL脚本
        if (Objects.nonNull(repeatsqllist) && repeatsqllist.size() > 0) {
            for (Map<String, String> repeatsql : repeatsqllist) {
                for (String key : repeatsql.keySet()) {
                    sbSuccess.append(key).append(",");
                }
            }
            sbSuccess.append(ResManager.loadKDString("该方案脚本已执行过，不能重复执行。", "WorkBenchSchemeListPlugin_5", "mpscmm-msbd-workbench", new Object[0]));
        }
        List<Map<String, String>> errorlist = installmsgMap.get("errorlist");

        // 执行出错的方案
        if (Objects.nonNull(errorlist) && errorlist.size() > 0) {
            for (Map<String, String> error : errorlist) {
                for (String key : error.keySet()) {
                    sbSuccess.append(key).append(",");
                }
            }
            sbSuccess.append(ResManager.loadKDString("发生错误，未生效。", "WorkBenchSchemeListPlugin_6", "mpscmm-msbd-workbench", new Object[0]));
        }
        this.getView().showTipNotification(sbSuccess.toString());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // When SQL is ignored, the import button is hidden, since importing applies scheme
        // scripts.
        if (WorkBenchSchemeUtil.isIgnoreSql()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{IMPORTSCHEME});
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The list shows only rows whose ismultiorg matches the current mode, the same value the
        // enable checks filter on, so they look at the same set of schemes.
        super.setFilter(e);
        // 综合版模式
        String modeType = CardUtils.convertModeType();
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(new QFilter("ismultiorg", "=", modeType));
    }

    /**
     * 导出方案
     * @param schemeId
     */
    private void exportScheme(Long schemeId) {
        // Only the scheme name is used afterwards, as the download file name.
        String selectFields = "id,number,name,schemetype,bizapp";
        QFilter qId = new QFilter("id", "=", schemeId);
        QFilter[] filters = new QFilter[]{qId};
        DynamicObject schemaObject = BusinessDataServiceHelper.loadSingle("msbd_wrokbench_scheme", selectFields, filters);
        String zipName = schemaObject.getString("name");
        // This version becomes both a path segment and the version written into the data model
        // XML.
        String defaultAppVersion = "1.5.0";
        // 默认的appPackage文件夹名称
        String defaultAppPackageName = "defaultAppPackage-dm";
        // A SHA-256 hash of a random UUID gives each export its own folder, so exports running at
        // the same time do not overwrite each other. Layout:
        // temp/defaultAppPackage-dm/<hash>/datamodel/1.5.0/main/package.
        String defaultZipPath = LOCALPATH + File.separator + defaultAppPackageName + File.separator + ShaSignUtils.getSHA256StrJava1(UUID.randomUUID().toString());
        String defaultAppPath = defaultZipPath + File.separator + DATAMODEL + File.separator + defaultAppVersion + File.separator + "main";
        String selectCloudNum = "cloudNum";
        String selectAppNum = "selectAppNum";
        String selectAppPath = defaultAppPath + File.separator + "package";
        List<String> sqlNameList = new ArrayList<>();
        List<Long> listIds = new ArrayList<>(3);
        listIds.add(schemeId);

        boolean hasXmlFlag = false;
        // The list always holds this one id. exportPageScheme writes the scheme files into the
        // package folder, fills sqlNameList and reports whether an XML file was produced.
        if (!listIds.isEmpty()) {
            hasXmlFlag = AppPackageUtil.exportPageScheme(listIds, selectAppPath, sqlNameList);
        }
        JSONArray dbschemaMsg = new JSONArray();
        JSONArray preinsdataMsg = new JSONArray();
        // The data model XML is written at the export root; App.xml then refers to the collected
        // SQL names and the XML flag.
        AppPackageUtil.createDataModelXML("", selectAppNum, selectCloudNum, defaultAppVersion, defaultZipPath);
        // 创建App.xml文件SQLScript
        AppPackageUtil.createAppXML("", selectAppNum, selectAppPath, dbschemaMsg, preinsdataMsg, sqlNameList, hasXmlFlag);
        List<String> fileList = new ArrayList<>();
        String datamodelPath = defaultZipPath + File.separator + DATAMODEL;
        // Every file under the data model folder is collected so the manifest can list it.
        List<String> appSourceList = WorkBenchSchemeUtil.recursiveFiles(datamodelPath, fileList);
        StringBuilder appRelPathBuilder = new StringBuilder();
        // 收集数据模型目录下文件的相对路径(不含文件清单本身)
        appSourceList.forEach(appSource -> {
            // The relative path is everything after the first "datamodel". Example:
            // …/datamodel/1.5.0/main/package/a.sql becomes /1.5.0/main/package/a.sql, with one
            // entry per line.
            int datamodelIndex = appSource.indexOf(DATAMODEL);
            String appRelPath = appSource.substring(datamodelIndex + DATAMODEL.length());
            if (!appRelPath.endsWith(FILELIST_TXT)) {
                appRelPathBuilder.append(appRelPath).append(System.lineSeparator());
            }
        });
        // 将文件清单写入数据模型目录下的filelist.txt
        String appInfoPath = datamodelPath + File.separator + FILELIST_TXT;
        File packageFile = new File(FileUtils.checkFileUrl(appInfoPath));
        FileOutputStream fos = null;
        try {
            // The manifest is rebuilt from scratch; the results of delete and create are ignored.
            // An IO failure is only logged, and the export goes on without a complete manifest.
            if (packageFile.exists()) {
                // 如果存在,删除
                if (!packageFile.delete()) {
                    // 删除失败
                }
            }
            // 重新创建
            if (!packageFile.createNewFile()) {
                // 创建失败
            }
            fos = new FileOutputStream(packageFile);
            fos.write(appRelPathBuilder.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppUtils.addLog("bos_devportal_bizapp", "createLogInfo", e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception exception) {
                    AppUtils.addLog("bos_devportal_bizapp", "createLogInfo", exception.getMessage());
                }
            }
        }
        String appPackageName = "appPackageName-dm";
        // 压缩dataModel文件
        AppPackageUtil.zipDMFile(defaultZipPath, appPackageName);
        List<String> appZipNames = new ArrayList<>();
        appZipNames.add(appPackageName);
        selectAppPath = FileUtils.checkFileUrl(selectAppPath);
        File selectAppFile = new File(selectAppPath);
        // The unzipped package folder is removed once it has been zipped. A failure shows the
        // error and stops before any download is offered.
        try {
            if (!selectAppFile.exists()) {
                selectAppFile.mkdirs();
            }
            // 删除解压文件夹
            if (selectAppFile.exists()) {
                AppUtils.deleteKd(selectAppFile);
            }
        } catch (Exception e) {
            this.getView().showErrorNotification(e.getMessage());
            return;
        }
        // Wraps the inner zip into defaultAppPackage-dm.zip inside the export folder, the file
        // createFileDownloadUrl looks for.
        WorkBenchSchemeUtil.zipFiles(appZipNames, defaultZipPath, defaultAppPackageName);
        this.createFileDownloadUrl(defaultZipPath, defaultAppPackageName, zipName);
        // Signals success to a parent view, if any, once the download has been offered.
        this.getView().returnDataToParent(SUCCESS_MSG);
    }

    /**
     * 创建文件下载及删除下载过的文件
     * @param defaultZipPath 文件存放目录
     * @param defaultAppPackageName 下载文件名
     * @param zipName 产生url的文件名称
     */
    private void createFileDownloadUrl(String defaultZipPath, String defaultAppPackageName, String zipName) {
        InputStream zipInput = null;
        InputStream input = null;
        try {
            // 获取zip包的真实路径
            String downloadPath = defaultZipPath + File.separator + defaultAppPackageName + ".zip";
            downloadPath = FileUtils.checkFileUrl(downloadPath);
            File downloadFile = new File(downloadPath);
            if (downloadFile.exists()) {
                input = new FileInputStream(downloadFile);
                byte[] b = new byte[input.available()];
                int len = input.read(b);
                BigDecimal zipBigDecimal = new BigDecimal(len);
                BigDecimal kbBigDecimal = new BigDecimal(1024);
                zipBigDecimal.divide(kbBigDecimal);
            }

            // 从服务器上读文件
            zipInput = new FileInputStream(downloadPath);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String dataFormat = sdf.format(date);
            // 保存到服务器
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName + "-" + dataFormat + ".zip", zipInput, 5000);
            // Adds app and form ids to the URL before the browser opens it.
            url = this.appendAppIdAndFormId(url);
            getView().openUrl(url);
        } catch (FileNotFoundException e) {
            this.getView().showErrorNotification(e.getMessage());
        } catch (IOException e) {
            this.getView().showErrorNotification(e.getMessage());
        } finally {
            // These page cache keys are dropped whether or not the URL was created.
            getPageCache().remove("schemaarray");
            getPageCache().remove("selecttreenodes");
            getPageCache().remove("leftroot");
            getPageCache().remove("detailerrorinfo");
            getPageCache().remove("appidsvalue");
            getPageCache().remove("selectappids");

            //删除数据模型文件夹
            try {
                // Deletes this export's folder, then the shared parent only when it is empty, so
                // folders of other running exports stay in place.
                defaultZipPath = FileUtils.checkFileUrl(defaultZipPath);
                File zipFile = new File(defaultZipPath);
                if (zipFile.exists()) {
                    AppUtils.deleteKd(zipFile);

                    String appNumberStr = LOCALPATH + File.separator + defaultAppPackageName;
                    appNumberStr = FileUtils.checkFileUrl(appNumberStr);
                    File appNumberPath = new File(appNumberStr);
                    if (appNumberPath.listFiles().length == 0) {
                        if (!appNumberPath.delete()) {
                            // 删除失败
                        }
                    }
                }
            } catch (Exception ioExp) {
                AppUtils.addLog("bos_devportalexportPageScheme_bizapp", "io", ioExp.getMessage());
            } finally {
                // Both streams are closed in the innermost finally, so they are released even if
                // deletion throws.
                if (zipInput != null) {
                    try {
                        zipInput.close();
                    } catch (IOException e) {
                        logger.error("zipInput关闭异常");
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        logger.error("input关闭异常");
                    }
                }
            }
        }
    }

    /**
     * Appends appId and fId to the URL, with "?" when there is no query yet and "&" otherwise;
     * e.g. "a?k=1" becomes "a?k=1&appId=X&fId=Y". An empty URL is returned unchanged.
     */
    private String appendAppIdAndFormId(String url) {

        if (StringUtils.isEmpty(url)) {
            return url;
        }
        String splitStr = "&";
        if (!url.contains("?")) {
            splitStr = "?";
        }
        try {
            FormShowParameter fsp = this.getView().getFormShowParameter();
            String appId = fsp.getAppId();
            // Assumes a list show parameter; any failure, such as a failing cast, is logged and
            // the URL is returned without the extra parameters.
            String fId = ((ListShowParameter) fsp).getBillFormId();
            String result = url + splitStr + String.format("appId=%s&fId=%s", appId, fId);
            return result;
        } catch (Exception e) {
            logger.error("appendAppIdAndFormId error", e);
        }
        return url;
    }
}
