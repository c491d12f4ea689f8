/*
 * Imports a workbench home-page scheme package into the current business cloud, then reports
 * per-package results to the parent view. Upload and remove events keep the page-cache key
 * "urlarr" as a JSON array of one-entry objects, each mapping an uploaded file name to its
 * temporary-file URL. The confirm button reads that array and opens each package as a zip.
 * getMetadataContent sorts the zip's entries by suffix and folder into per-kind maps. exeSql then
 * runs the schema and preinstall SQL scripts that the packaged application XML lists, and
 * exePageScheme inserts card configuration data. All success, repeat and error entries gathered
 * along the way are returned to the parent in one message before the view closes.
 */
package kd.mpscmm.msbd.workbench.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.deploy.DeployScript;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.service.ServiceFactory;
import kd.bos.service.upgrade.DeployService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptWriter;
import kd.mpscmm.msbd.workbench.util.WorkBenchSchemeUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 看板-导入方案
 */
public class WorkBenchImportSchemePlugin extends AbstractFormPlugin implements UploadListener {
    /**
     * Page-cache key for the JSON array of {fileName: tempUrl} objects shared by upload, remove
     * and confirm.
     */
    public static final String URLARR = "urlarr";
    /**
     * Path marker for schema scripts: getMetadataContent stores entries whose name contains it and
     * ends in sql in dbInfo, and exeSql cuts it plus one following character from the script name.
     */
    public static final String DBSCHEMA = "dbschema";
    /**
     * Path marker for preinstall-data scripts, routed into preInfo and trimmed by exeSql in the
     * same way as the schema marker.
     */
    public static final String PREINSDATA = "preinsdata";
    private Log logger = LogFactory.getLog(WorkBenchImportSchemePlugin.class);
    /**
     * 20 MiB (20 × 1024 × 1024 bytes), the size of every read buffer for zip entries;
     * getMetadataContext holds a whole entry in one buffer of this size.
     */
    private final int LIMIT_SIZE = 20971520;

    @Override
    public void registerListener(EventObject e) {
        // Clicks on the confirm button reach click, and the attachment panel's upload and remove
        // events reach upload and remove below.
        this.addClickListeners(new String[]{"confirm"});
        AttachmentPanel dbspanel = this.getView().getControl("attachmentpanelap");
        dbspanel.addUploadListener(this);
    }

    /**
     * Adds each uploaded file to the cached URL array, replacing any earlier entry with the same
     * file name.
     */
    public void upload(UploadEvent evt) {
        // A null event or a null URL array both produce the same localized upload-failure
        // notification, and the cache is left unchanged.
        if (evt == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！", "ImportSchemePlugin_0", "mpscmm-msbd-workbench", new Object[0]));
        } else {
            Object[] urls = evt.getUrls();
            if (urls == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！", "ImportSchemePlugin_0", "mpscmm-msbd-workbench", new Object[0]));
            } else {
                for(int n = 0; n < urls.length; ++n) {
                    // Each element of the URL array is a map carrying at least the file's "name"
                    // and its temporary-file "url".
                    Map<?, ?> urlMsg = (Map)urls[n];
                    String urlName = (String)urlMsg.get("name");
                    String url = (String)urlMsg.get("url");
                    JSONArray jsonArr = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(urlName, url);
                    jsonArr.add(jsonObj);
                    // The cache may hold nothing yet, in which case parseArray yields null and the
                    // else branch starts a new array.
                    JSONArray urlArr = JSONArray.parseArray(this.getPageCache().get(URLARR));
                    if (urlArr != null && urlArr.size() > 0) {
                        // Entries are matched by key only, so an older URL stored under the same
                        // file name is dropped before the new one is added.
                        for(int i = 0; i < urlArr.size(); ++i) {
                            JSONObject urlObjCatch = (JSONObject)urlArr.get(i);
                            if (urlObjCatch.containsKey(urlName)) {
                                urlArr.remove(urlObjCatch);
                            }
                        }

                        // Appending after the removal makes a re-upload replace the URL. For
                        // example, a cache of [{"a.zip":"u1"}] plus an upload of a.zip at u2 gives
                        // [{"a.zip":"u2"}].
                        urlArr.addAll(jsonArr);
                        this.getPageCache().put(URLARR, urlArr.toJSONString());
                    } else {
                        // With no cached array, or an empty one, the single new entry becomes the
                        // whole list.
                        this.getPageCache().put(URLARR, jsonArr.toJSONString());
                    }
                }

            }
        }
    }

    /**
     * Drops the cached entry whose key equals the removed file's name. Only the event's first URL
     * is read, and a missing or empty cache is left as it is.
     */
    public void remove(UploadEvent evt) {
        Map<?, ?> urlMsg = (Map)evt.getUrls()[0];
        String urlName = (String)urlMsg.get("name");
        JSONArray urlArr = JSONArray.parseArray(this.getPageCache().get(URLARR));
        if (urlArr != null && urlArr.size() > 0) {
            for(int i = 0; i < urlArr.size(); ++i) {
                JSONObject urlCatch = (JSONObject)urlArr.get(i);
                if (urlCatch.containsKey(urlName)) {
                    urlArr.remove(urlCatch);
                }
            }

            // The shortened array is written back so a later confirm no longer sees the removed
            // file.
            this.getPageCache().put(URLARR, urlArr.toJSONString());
        }

    }

    @Override
    public void click(EventObject evt) {
        // The control key is lowercased before the switch, so a key differing only in case still
        // reaches confirm.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        switch(key) {
            case "confirm":
                this.confirm();
                break;
            default:
                break;
        }
    }

    /**
     * Installs every cached package in two passes per file: a check that the zip has an entry,
     * then a full walk that gathers scripts and XML before running them. Results from all packages
     * accumulate in the shared success, error and repeat lists and are returned to the parent as
     * "installmsg".
     */
    private void confirm() {
        // When the utility reports that SQL is to be ignored, confirm does nothing at all: no
        // cache read, no message and no close.
        if (!WorkBenchSchemeUtil.isIgnoreSql()) {
            // The business cloud id from the show parameters is carried in appSource so the .app
            // handling can compare its industry with the application's.
            String bizCloudId = (String)this.getView().getFormShowParameter().getCustomParam("bizcloudid");
            JSONObject message = new JSONObject();
            List<Map<String, String>> errorList = new ArrayList<>();
            List<Map<String, String>> successList = new ArrayList<>();
            List<Map<String, String>> repeatSqlList = new ArrayList<>();
            // Maps the keys "errorlist", "successlist" and "repeatsqllist" to their lists; a key
            // is added only when its list is non-empty.
            Map<String, List<Map<String, String>>> installMsg = new HashMap<>();
            JSONArray urlArr = JSONArray.parseArray(this.getPageCache().get(URLARR));
            if (urlArr != null && urlArr.size() > 0) {
                for(int i = 0; i < urlArr.size(); ++i) {
                    JSONObject urlObj = (JSONObject)urlArr.get(i);
                    Iterator<String> iterator = urlObj.keySet().iterator();

                    while(iterator.hasNext()) {
                        // Fresh per-package collections: scripts found in one package are matched
                        // only against that package's XML listings, while the result lists above
                        // span all packages.
                        Map<String, String> dbInfo = new HashMap<>();
                        Map<String, String> preInfo = new HashMap<>();
                        Map<String, String> cloudInfo = new HashMap<>();
                        Map<String, String> appInfo = new HashMap<>();
                        Map<String, String> pageInfo = new HashMap<>();
                        Map<String, String> scriptInfo = new HashMap<>();
                        Map<String, String> wfInfo = new HashMap<>();
                        Map<String, String> botpInfo = new HashMap<>();
                        List<String> dataModelList = new ArrayList<>();
                        List<Map<String, String>> appXMLList = new ArrayList<>();
                        Map<String, InputStream> pageSchemeInfo = new HashMap<>();

                        String urlName = iterator.next();
                        String url = urlObj.getString(urlName);
                        // Both passes over the package read from the same temporary-file cache
                        // entry by its URL.
                        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();

                        // The uploaded package must contain at least one entry
                        try (InputStream inputStream = cache.getInputStream(url);
                             ZipInputStream checkZipIn = new ZipInputStream(inputStream)) {
                            ZipEntry zEntry = checkZipIn.getNextEntry();
                            if (zEntry == null) {
                                this.getView().showErrorNotification(ResManager.loadKDString("导入信息获取失败！", "ImportSchemePlugin_1", "mpscmm-msbd-workbench", new Object[0]));
                                return;
                            }
                        } catch (NullPointerException nullPoint) {
                            this.getView().showErrorNotification(ResManager.loadKDString("导入信息获取失败！", "ImportSchemePlugin_1", "mpscmm-msbd-workbench", new Object[0]));
                            return;
                        } catch (IOException redisException) {
                            this.getView().showErrorNotification(redisException.getMessage());
                            return;
                        } catch (Exception e) {
                            this.getView().showErrorNotification(ResManager.loadKDString("不符合要求的文件。", "ImportSchemePlugin_2", "mpscmm-msbd-workbench", new Object[0]));
                            return;
                        }

                        // sourceAppIds gathers bizappid values from scripts, conversion and
                        // write-back rules and form metadata; appversion stays empty until an .app
                        // entry sets it.
                        Set<String> sourceAppIds = new HashSet<>();
                        ZipEntry zipEntry = null;
                        Map<String, String> appSource = new HashMap<>();
                        appSource.put("appversion", "");
                        appSource.put("bizcloudid", bizCloudId);

                        // The second pass reopens the cached file, because the check above
                        // consumed and closed its own stream.
                        try (InputStream inStream = cache.getInputStream(url);
                             ZipInputStream zipIn = new ZipInputStream(inStream)) {
                            while ((zipEntry = zipIn.getNextEntry()) != null) {
                                if (!zipEntry.isDirectory()) {
                                    String metaName = zipEntry.getName();
                                    // The package manifest entry is skipped without reading its
                                    // content.
                                    if (WorkBenchSchemeUtil.KDPKGS_XML.equals(metaName)) {
                                        continue;
                                    }

                                    // A bundled error log is read fully and added to errorList
                                    // with its content, so it appears in the result even when
                                    // every script succeeds.
                                    if (WorkBenchSchemeUtil.ERROR_INFO_TXT.equals(metaName)) {
                                        String content = this.getMetadataContext(metaName, zipIn);
                                        Map<String, String> errorLog = new HashMap<>();
                                        String value = String.format(ResManager.loadKDString("日志详情：%s", "ImportSchemePlugin_3", "mpscmm-msbd-workbench", new Object[0]), content);
                                        errorLog.put(ResManager.loadKDString("安装包存在错误日志errorInfo.txt", "ImportSchemePlugin_4", "mpscmm-msbd-workbench", new Object[0]), value);
                                        errorList.add(errorLog);
                                    }

                                    // Archives under jar or res prefixes are skipped; their bytes
                                    // are never read, and getNextEntry moves past them.
                                    if (metaName.startsWith("jar") && metaName.endsWith(".zip") || metaName.startsWith("res") && metaName.endsWith(".zip")) {
                                        continue;
                                    }

                                    // Platform separators become forward slashes so the dm prefix
                                    // test and later name matching see one path form.
                                    metaName = metaName.replace(File.separator, "/");
                                    // dm/*.zip holds the application metadata as a nested archive
                                    if (metaName.endsWith(".zip") && metaName.startsWith("dm")) {
                                        // The nested dm archive is copied whole into memory.
                                        // zipIn.read returns -1 at the end of the current entry,
                                        // so this copy stops at the nested zip's last byte.
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        int readLength = 0;
                                        byte[] buf = new byte[LIMIT_SIZE];

                                        while ((readLength = zipIn.read(buf, 0, buf.length)) != -1) {
                                            bos.write(buf, 0, readLength);
                                        }

                                        byte[] ret = bos.toByteArray();

                                        try {
                                            // Each entry of the nested application archive goes
                                            // through the same dispatch as top-level entries,
                                            // feeding the same per-package maps.
                                            try (ZipInputStream appZipIn = new ZipInputStream(new ByteArrayInputStream(ret))) {
                                                ZipEntry appZipEntry = null;

                                                while ((appZipEntry = appZipIn.getNextEntry()) != null) {
                                                    if (!appZipEntry.isDirectory()) {
                                                        String appMetaName = appZipEntry.getName();
                                                        boolean flag = this.getMetadataContent(appMetaName, appInfo, appZipIn, appSource, cloudInfo, pageInfo, sourceAppIds, scriptInfo, wfInfo, botpInfo, dbInfo, preInfo, dataModelList, appXMLList, pageSchemeInfo);
                                                        // False means getMetadataContent has already
                                                        // returned an error to the parent and closed the
                                                        // view, so confirm stops without reporting further.
                                                        if (!flag) {
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        } finally {
                                            if (bos != null) {
                                                try {
                                                    bos.close();
                                                } catch (Exception closeException) {
                                                    this.logger.error(closeException);
                                                }
                                            }

                                        }
                                        // The nested archive has been handled in full, so the
                                        // outer entry skips the top-level dispatch below.
                                        continue;
                                    }

                                    // Entries outside dm archives are sorted the same way, reading
                                    // their content straight from the outer stream.
                                    boolean flag = this.getMetadataContent(metaName, appInfo, zipIn, appSource, cloudInfo, pageInfo, sourceAppIds, scriptInfo, wfInfo, botpInfo, dbInfo, preInfo, dataModelList, appXMLList, pageSchemeInfo);
                                    if (!flag) {
                                        return;
                                    }
                                }
                            }

                            // Each datamodel.xml names the applications whose listed scripts are
                            // run. Without one, no SQL executes even if scripts were collected.
                            if (dataModelList != null && dataModelList.size() > 0) {
                                for (String dataModelXmlContent : dataModelList) {
                                    InputStream is = new ByteArrayInputStream(dataModelXmlContent.getBytes(StandardCharsets.UTF_8));
                                    SAXReader reader = new SAXReader();
                                    reader.setEncoding("utf-8");
                                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                                    // The root element must carry a "name" attribute, a "ver"
                                    // child and an "app" child; a missing child ends in the
                                    // NullPointerException handler below.
                                    Document document = reader.read(is);
                                    String name = document.getRootElement().attributeValue("name");
                                    String ver = document.getRootElement().element("ver").getText();
                                    LinkedHashMap<String, String[]> xmlFile = new LinkedHashMap<>();
                                    Element element = document.getRootElement().element("app");
                                    List<Element> elementsList = element.elements();

                                    for (Element el : elementsList) {
                                        String appNum = el.attributeValue("name");
                                        // The display name is "name-appNum" unless that exceeds 10
                                        // characters. For example, "scm" and "pm" give "scm-pm",
                                        // while "workbench" and "msbd" give just "msbd".
                                        String appName = name + "-" + appNum;
                                        if (appName.length() > 10) {
                                            appName = appNum;
                                        }

                                        String pkname = el.attributeValue("pkname");
                                        String path = el.attributeValue("path");
                                        // Builds a relative path from version, path and app
                                        // number. With ver "1.0", path "mpscmm" and app "msbd" on
                                        // a '/' platform, the result is
                                        // datamodel/1.0/mpscmm/msbd.xml.
                                        String tag = String.format("%s%s%s%s%s%s%s.xml", "datamodel", File.separatorChar, ver, File.separatorChar, path, File.separatorChar, appNum);
                                        // A LinkedHashMap keeps apps in document order; a repeated
                                        // appName overwrites the earlier pkname but keeps its
                                        // original position.
                                        xmlFile.put(appName, new String[]{pkname, tag});
                                    }

                                    for (Entry<String, String[]> next : xmlFile.entrySet()) {
                                        String pkname = next.getValue()[0];
                                        if (appXMLList != null && appXMLList.size() > 0) {
                                            for (Map<String, String> appXmlMap : appXMLList) {
                                                // Every collected application XML is parsed for each
                                                // data-model app, and its root's child elements are
                                                // taken as SQL script descriptors.
                                                for (Entry<String, String> entry : appXmlMap.entrySet()) {
                                                    String value = appXmlMap.get(entry.getKey());
                                                    is = new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
                                                    SAXReader appXmlReader = new SAXReader();
                                                    appXmlReader.setEncoding("utf-8");
                                                    appXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                                    appXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                                    appXmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                                                    Document appXmlDocument = appXmlReader.read(is);
                                                    List<Element> sqlElements = appXmlDocument.getRootElement().elements();
                                                    if (sqlElements != null && sqlElements.size() > 0) {
                                                        // Schema scripts run before preinstall scripts for
                                                        // the same descriptors. exeSql removes each matched
                                                        // script from its map, so later app iterations do
                                                        // not run it again.
                                                        this.exeSql(sqlElements, dbInfo, ver, next.getKey(), pkname, successList, errorList, repeatSqlList, urlName);
                                                        this.exeSql(sqlElements, preInfo, ver, next.getKey(), pkname, successList, errorList, repeatSqlList, urlName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Card configuration inserts run only after all SQL scripts of this
                            // package have been attempted.
                            if (!pageSchemeInfo.isEmpty()) {
                                this.exePageScheme(pageSchemeInfo, successList, errorList);
                            }
                        } catch (NullPointerException e) {
                            message.put("ERROR", ResManager.loadKDString("导入失败，存在值为空的对象！", "ImportSchemePlugin_5", "mpscmm-msbd-workbench", new Object[0]));
                            this.getView().returnDataToParent(message);
                            this.getView().close();
                            return;
                        } catch (Exception e) {
                            message.put("ERROR", e.getMessage());
                            this.getView().returnDataToParent(message);
                            this.getView().close();
                            return;
                        }
                    }
                }

                // Only non-empty lists are put into installMsg, so the parent sees just the
                // categories that occurred.
                if (errorList != null && errorList.size() > 0) {
                    installMsg.put("errorlist", errorList);
                }

                if (successList != null && successList.size() > 0) {
                    installMsg.put("successlist", successList);
                }

                if (repeatSqlList != null && repeatSqlList.size() > 0) {
                    installMsg.put("repeatsqllist", repeatSqlList);
                }

                // No result of any kind means nothing recognizable ran, so the user gets a format
                // tip and the view stays open.
                if (errorList.isEmpty() && successList.isEmpty() && repeatSqlList.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("请确认安装包格式！安装包解压后格式为：dm/应用编码.zip", "ImportSchemePlugin_7", "mpscmm-msbd-workbench", new Object[0]));
                    return;
                }

                if (installMsg != null && installMsg.size() > 0) {
                    message.put("installmsg", installMsg);
                }

                // Normal completion hands the results to the parent and closes the dialog.
                this.getView().returnDataToParent(message);
                this.getView().close();
            } else {
                // The confirm button with no uploaded files leaves the view open with a tip.
                this.getView().showTipNotification(ResManager.loadKDString("请先上传首页方案文件。", "ImportSchemePlugin_6", "mpscmm-msbd-workbench", new Object[0]));
            }

        }
    }

    /**
     * Inserts each collected card-configuration stream through one shared PreInsDataScriptWriter
     * and records a success or error entry keyed by the scheme name.
     */
    private void exePageScheme(Map<String, InputStream> pageSchemeInfo, List<Map<String, String>> successList, List<Map<String, String>> errorList) {
        PreInsDataScriptWriter preInsDataScriptWriter = new PreInsDataScriptWriter();

        for (Entry<String, InputStream> entry : pageSchemeInfo.entrySet()) {
            String pageSchemeName = entry.getKey();
            Map<String, String> successInfo = new HashMap<>();
            Map<String, String> errorInfo = new HashMap<>();

            // try-with-resources closes each in-memory stream after insertion, whether it succeeds
            // or fails.
            try (InputStream pageSchemeStream = entry.getValue()) {
                preInsDataScriptWriter.insertPreInsData(pageSchemeStream);
                successInfo.put(pageSchemeName, ResManager.loadKDString("执行成功！{0}", "ImportSchemePlugin_8", "mpscmm-msbd-workbench", new Object[]{""}));
                // Map equality compares content, so an identical name and message pair is recorded
                // only once.
                if (!successList.contains(successInfo)) {
                    successList.add(successInfo);
                }
            } catch (Exception e) {
                // A failed insert is recorded and the loop continues with the next scheme.
                errorInfo.put(pageSchemeName, e.getMessage());
                if (!errorList.contains(errorInfo)) {
                    errorList.add(errorInfo);
                }
            }
        }

    }

    /**
     * Routes one zip entry by its name's suffix into the matching map and reads its content from
     * the stream's current entry. Tests run in order: app/appx, cld/cldx, dym/dymx, ks, process,
     * cr/crx/wb/wbx, schema sql, preinstall sql, other xml, card config xml. It returns false only
     * when an application's industry differs from the cloud's, after sending the error to the
     * parent.
     */
    public boolean getMetadataContent(String metaName, Map<String, String> appInfo, ZipInputStream zipIn, Map<String, String> appSource, Map<String, String> cloudInfo, Map<String, String> pageInfo, Set<String> sourceAppIds, Map<String, String> scriptInfo, Map<String, String> wfInfo, Map<String, String> botpInfo, Map<String, String> dbInfo, Map<String, String> preInfo, List<String> dataModelList, List<Map<String, String>> appXMLList, Map<String, InputStream> pageSchemeInfo) throws IOException {
        JSONObject message = new JSONObject();
        String content;
        if (!metaName.endsWith("app") && !metaName.endsWith("appx")) {
            if (!metaName.endsWith("cld") && !metaName.endsWith("cldx")) {
                if (!metaName.endsWith("dym") && !metaName.endsWith("dymx")) {
                    // Script packages are stored, and each script's bizappid is added to
                    // sourceAppIds.
                    if (metaName.endsWith("ks")) {
                        content = this.getMetadataContext(metaName, zipIn);
                        scriptInfo.put(metaName, content);
                        DcxmlSerializer serializer = new DcxmlSerializer(DeployScript.getDCBinder());
                        serializer.setColloctionIgnorePKValue(true);
                        DeployScript deployNew = (DeployScript)serializer.deserializeFromString(content, null);
                        List<DynamicObject> designDatas = deployNew.getScripts();

                        for (DynamicObject dyn : designDatas) {
                            String bizAppId = dyn.getString("bizappid");
                            sourceAppIds.add(bizAppId);
                        }

                        return true;
                    } else {
                        // Process entries are stored by name without parsing.
                        if (metaName.endsWith("process")) {
                            content = this.getMetadataContext(metaName, zipIn);
                            wfInfo.put(metaName, content);
                        } else if (!metaName.endsWith("cr") && !metaName.endsWith("crx") && !metaName.endsWith("wb") && !metaName.endsWith("wbx")) {
                            // Both a folder marker and an sql suffix are required; for example,
                            // dbschema/a.sql goes to dbInfo, and preinsdata/b.sql goes to preInfo.
                            if (metaName.indexOf(DBSCHEMA) != -1 && metaName.endsWith("sql")) {
                                content = this.getMetadataContext(metaName, zipIn);
                                dbInfo.put(metaName, content);
                            } else if (metaName.indexOf(PREINSDATA) != -1 && metaName.endsWith("sql")) {
                                content = this.getMetadataContext(metaName, zipIn);
                                preInfo.put(metaName, content);
                            } else if (metaName.endsWith(".xml") && !metaName.contains("t_msbd_workbenchcardconf") && !metaName.equals(WorkBenchSchemeUtil.APP_INFO_XML)) {
                                if (metaName.endsWith("datamodel.xml")) {
                                    content = this.getMetadataContext(metaName, zipIn);
                                    dataModelList.add(content);
                                } else {
                                    Map<String, String> appXmlMap = new HashMap<>();
                                    content = this.getMetadataContext(metaName, zipIn);
                                    appXmlMap.put(metaName, content);
                                    appXMLList.add(appXmlMap);
                                }
                            } else if (metaName.contains("t_msbd_workbenchcardconf") && metaName.endsWith(".xml")) {
                                int xmlIndex = metaName.indexOf("xml");
                                // The name starts four characters after the first "xml". For
                                // example, xml/t_msbd_workbenchcardconf_a.xml gives
                                // t_msbd_workbenchcardconf_a.xml.
                                String pageSchemeName = metaName.substring(xmlIndex + 4, metaName.length());
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                int readLength = 0;
                                byte[] buf = new byte[LIMIT_SIZE];

                                while ((readLength = zipIn.read(buf, 0, buf.length)) != -1) {
                                    bos.write(buf, 0, readLength);
                                }

                                byte[] ret = bos.toByteArray();
                                InputStream pageSchemeStream = new ByteArrayInputStream(ret);
                                pageSchemeInfo.put(pageSchemeName, pageSchemeStream);
                            }
                        } else {
                            content = this.getMetadataContext(metaName, zipIn);
                            botpInfo.put(metaName, content);
                            // Conversion and write-back rules are deserialized to add their
                            // bizappid to sourceAppIds. The crx and wbx variants are stored but
                            // not parsed.
                            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
                            serializer.setColloctionIgnorePKValue(true);
                            DeployMetadata deployNew = (DeployMetadata)serializer.deserializeFromString(content, null);
                            String bizAppId;
                            if (metaName.endsWith("cr")) {
                                DesignConvertRuleMeta designConvertRuleMeta = (DesignConvertRuleMeta)deployNew.getDesignMetas().get(0);
                                bizAppId = designConvertRuleMeta.getBizappId();
                                sourceAppIds.add(bizAppId);
                            } else if (metaName.endsWith("wb")) {
                                DesignWriteBackRuleMeta designWriteBackRuleMeta = (DesignWriteBackRuleMeta)deployNew.getDesignMetas().get(0);
                                bizAppId = designWriteBackRuleMeta.getBizappId();
                                sourceAppIds.add(bizAppId);
                            }
                        }

                        return true;
                    }
                } else {
                    // Form metadata is stored; only the dym variant is deserialized to record its
                    // bizappid.
                    content = this.getMetadataContext(metaName, zipIn);
                    pageInfo.put(metaName, content);
                    if (metaName.endsWith("dym")) {
                        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
                        serializer.setColloctionIgnorePKValue(true);
                        DeployMetadata deployNew = (DeployMetadata)serializer.deserializeFromString(content, null);
                        String bizAppId = deployNew.getBizappId();
                        sourceAppIds.add(bizAppId);
                    }

                    return true;
                }
            } else {
                // Cloud metadata is stored without parsing.
                content = this.getMetadataContext(metaName, zipIn);
                cloudInfo.put(metaName, content);
                return true;
            }
        } else {
            // Application metadata is stored; for the app variant, the first design meta supplies
            // the version and the industry check.
            content = this.getMetadataContext(metaName, zipIn);
            appInfo.put(metaName, content);
            if (metaName.endsWith("app")) {
                DcxmlSerializer serializer = new DcxmlSerializer(DeployAppMetadata.getDCBinder());
                serializer.setColloctionIgnorePKValue(true);
                DeployAppMetadata deployNew = (DeployAppMetadata)serializer.deserializeFromString(content, null);
                DesignAppMeta designAppMeta = (DesignAppMeta)deployNew.getDesignMetas().get(0);
                // Overwrites the empty appversion placed by confirm, using the application number.
                appSource.put("appversion", WorkBenchSchemeUtil.getAppVerion(designAppMeta.getNumber()));
                String bizCloudId = appSource.get("bizcloudid");
                if (designAppMeta.getIndustryId() != null) {
                    long bizAppIndustry = designAppMeta.getIndustryId();
                    DynamicObject cloud = BusinessDataServiceHelper.loadSingleFromCache(bizCloudId, "bos_devportal_bizcloud", "industry");
                    long cloudIndustry = cloud.getLong("industry_id");
                    // The industry check fails only when both industries are non-zero and differ.
                    // For example, app 5 against cloud 0 passes, while app 5 against cloud 7
                    // fails.
                    if (cloudIndustry != 0L && bizAppIndustry != 0L && bizAppIndustry != cloudIndustry) {
                        message.put("ERROR", ResManager.loadKDString("当前应用的行业与云的行业不一致！", "ImportSchemePlugin_9", "mpscmm-msbd-workbench", new Object[0]));
                        this.getView().returnDataToParent(message);
                        this.getView().close();
                        return false;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Reads the current zip entry byte by byte until read returns -1 at the entry's end, then
     * decodes the bytes as UTF-8. An entry may be at most LIMIT_SIZE bytes.
     */
    private String getMetadataContext(String metaName, ZipInputStream zipIn) throws IOException {
        int readLength = 0;
        int len = 0;
        byte[] buf = new byte[LIMIT_SIZE];

        while((readLength = zipIn.read()) != -1) {
            buf[len] = (byte)readLength;
            ++len;
        }

        return new String(buf, 0, len, "UTF-8");
    }

    /**
     * Splits a script into statements: comment lines are dropped, kept lines are joined with
     * spaces, and a statement ends at a line whose trimmed text ends with the separator. Text
     * after the last separator is not returned.
     */
    private List<String> readerSql(BufferedReader br, String separator) throws IOException {
        List<String> sqlList = new ArrayList<>();
        String line = null;
        boolean isFirstLine = true;
        StringBuilder sb = new StringBuilder();
        boolean closeCommentLine = false;

        while ((line = br.readLine()) != null) {
            if (line.length() > 0) {
                // A leading byte-order mark is removed, and the flag clears only after one has
                // been stripped.
                if (isFirstLine && line.charAt(0) == '\ufeff') {
                    line = line.substring(1);
                    isFirstLine = false;
                }

                String temp = line.trim();
                if (closeCommentLine) {
                    if (temp.endsWith("*/")) {
                        closeCommentLine = false;
                    }
                    continue;
                }

                if (temp.startsWith("/*")) {
                    if (!temp.endsWith("*/")) {
                        closeCommentLine = true;
                    }
                    continue;
                }

                // Lines starting with -- are skipped whole; a trailing -- comment on a statement
                // line is kept.
                if (temp.startsWith("--")) {
                    continue;
                }

                // With separator GO, the GO line itself is not appended, so the batch ends without
                // it. With ";" the terminating line, semicolon included, is kept.
                if ((!temp.endsWith(separator) || !separator.equals("GO")) && !StringUtils.isEmpty(temp)) {
                    sb.append(" ").append(line).append(" ");
                }

                if (temp.endsWith(separator)) {
                    String curSql = sb.toString();
                    // Qing card configs reference card paths that are switched to ids before execution
                    if (curSql.contains("INSERT INTO T_MSBD_WORKBENCHCARDCONF") && curSql.contains("'bos_card_qing'")) {
                        // Takes the JSON between the first '{ and the last }' and replaces it with
                        // the Qing service's result. For example, VALUES ('bos_card_qing',
                        // '{"a":1}') passes {"a":1}. sb holds the same text as curSql, so the
                        // indices line up.
                        int startIndex = curSql.indexOf("'{");
                        int endIndex = curSql.lastIndexOf("}'");
                        String configJsonStr = curSql.substring(startIndex + 1, endIndex + 1);
                        String resultStr = this.invokeBOSService(configJsonStr);
                        sb.replace(startIndex + 1, endIndex + 1, resultStr);
                    }

                    sqlList.add(sb.toString());
                    // A new builder starts the next statement.
                    sb = new StringBuilder();
                }
            }
        }

        return sqlList;
    }

    private String invokeBOSService(String configJsonStr) {
        // Remote call to the Qing service; its returned string is spliced verbatim into the SQL
        // text.
        return (String)DispatchServiceHelper.invokeBOSService("qing", "QingService", "switchHomepageCardPathToId", new Object[]{configJsonStr});
    }

    /**
     * For each script descriptor in an application XML, runs every collected script whose path
     * contains the descriptor's text through DeployService. Each outcome is sorted into the
     * success, repeat or error list. Scripts that match are removed from sqlInfo at the end.
     */
    private void exeSql(List<Element> sqlElements, Map<String, String> sqlInfo, String version, String appName, String pkname, List<Map<String, String>> successList, List<Map<String, String>> errorList, List<Map<String, String>> repeatSqlList, String schemeName) throws IOException {
        List<String> executedSqlList = new ArrayList<>();

        for (Element element : sqlElements) {
            String type = element.attributeValue("Type");
            String separator = element.attributeValue("Separator");
            // A descriptor without a Separator attribute splits on ";", and a missing ErrorLevel
            // is sent as an empty string.
            if (separator == null) {
                separator = ";";
            }

            String errorLevel = element.attributeValue("ErrorLevel");
            if (errorLevel == null) {
                errorLevel = "";
            }

            String dbKey = element.attributeValue("dbkey");
            String plugin = element.attributeValue("Plugin");
            String sql = element.getText();

            for (Entry<String, String> entry : sqlInfo.entrySet()) {
                // Matching is by substring of the entry path, so one descriptor can select several
                // scripts in the map.
                if (entry.getKey().contains(sql)) {
                    executedSqlList.add(entry.getKey());
                    Map<String, String> successData = new HashMap<>();
                    Map<String, String> errorData = new HashMap<>();
                    Map<String, String> repeatData = new HashMap<>();
                    String sqlContext = sqlInfo.get(entry.getKey());
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", type);
                    params.put("dbkey", dbKey);
                    params.put("el", errorLevel);
                    sql = element.getText();
                    // The marker and the following slash are cut from the script name. For
                    // example, dbschema/a.sql becomes a.sql, and a preinsdata path drops 11
                    // characters.
                    if (sql.contains(DBSCHEMA)) {
                        sql = sql.substring(DBSCHEMA.length() + 1);
                    } else if (entry.getKey().contains(PREINSDATA)) {
                        sql = sql.substring(PREINSDATA.length() + 1);
                    }

                    params.put("ksqlname", sql);
                    params.put("version", version);
                    params.put("appname", appName);
                    params.put("pkname", pkname);
                    // The plugin parameter is sent only when the descriptor names one.
                    if (StringUtils.isNotBlank(plugin)) {
                        params.put("plugin", plugin);
                    }

                    List<String> sqlList = Collections.emptyList();
                    Map<String, Object> execMap = new HashMap<>();

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(sqlContext.getBytes(StandardCharsets.UTF_8)), "UTF-8"))) {
                        sqlList = this.readerSql(br, separator);
                        // deploySql receives the descriptor's parameters together with the
                        // statements split by readerSql.
                        execMap = ((DeployService)ServiceFactory.getService(DeployService.class)).deploySql(params, sqlList);
                        if ((Boolean)execMap.get("success")) {
                            String errorInfo = (String)execMap.get("errorinfo");
                            String checkInfo = (String)execMap.get("checkinfo");
                            // Success with no check or error info records a plain success entry
                            // keyed by the scheme file name.
                            if (StringUtils.isBlank(errorInfo) && StringUtils.isBlank(checkInfo)) {
                                successData.put(schemeName, ResManager.loadKDString("执行成功！{0}", "ImportSchemePlugin_8", "mpscmm-msbd-workbench", new Object[]{""}));
                                if (!successList.contains(successData)) {
                                    successList.add(successData);
                                }
                            } else if (StringUtils.isNotBlank(checkInfo)) {
                                // Check info containing the localized already-executed phrase
                                // marks the script as a repeat; any other check info is appended
                                // to the success message.
                                if (checkInfo.contains(ResManager.loadKDString("已被执行过", "ImportSchemePlugin_10", "mpscmm-msbd-workbench", new Object[0]))) {
                                    repeatData.put(schemeName, String.format(ResManager.loadKDString("重复执行！%s", "ImportSchemePlugin_11", "mpscmm-msbd-workbench", new Object[0]), checkInfo));
                                    if (!repeatSqlList.contains(repeatData)) {
                                        repeatSqlList.add(repeatData);
                                    }
                                } else {
                                    successData.put(schemeName, ResManager.loadKDString("执行成功！{0}", "ImportSchemePlugin_8", "mpscmm-msbd-workbench", new Object[]{checkInfo}));
                                    if (!successList.contains(successData)) {
                                        successList.add(successData);
                                    }
                                }
                            }
                        } else {
                            // A reported failure carries the whole result map as JSON text in the
                            // error entry.
                            String resString = JSON.toJSONString(execMap);
                            errorData.put(schemeName, String.format(ResManager.loadKDString("执行失败！%s", "ImportSchemePlugin_12", "mpscmm-msbd-workbench", new Object[0]), resString));
                            if (!errorList.contains(errorData)) {
                                errorList.add(errorData);
                            }
                        }
                    } catch (Exception ex) {
                        // On an exception, the error is keyed by the script path rather than the
                        // scheme name, and it carries the result map if one came back or otherwise
                        // the exception message.
                        this.logger.error(ex);
                        String errorInfo = "";
                        if (execMap != null && !execMap.isEmpty()) {
                            errorInfo = JSON.toJSONString(execMap);
                        } else {
                            errorInfo = ex.getMessage();
                        }

                        errorData.put(entry.getKey(), String.format(ResManager.loadKDString("执行失败！%s", "ImportSchemePlugin_12", "mpscmm-msbd-workbench", new Object[0]), errorInfo));
                        if (!errorList.contains(errorData)) {
                            errorList.add(errorData);
                        }
                    }
                }
            }
        }

        // Removal happens after the loop, so the map is not changed while being iterated. Scripts
        // already run are then skipped by later calls for other apps in the same package.
        if (sqlInfo != null && sqlInfo.size() > 0) {
            Iterator<String> executedSqlIter = executedSqlList.iterator();

            while(executedSqlIter.hasNext()) {
                String executedSql = executedSqlIter.next();
                sqlInfo.remove(executedSql);
            }
        }
    }
}
