/*
 * Exports workbench schemes into an application package layout and writes the descriptor XML that
 * goes with it. exportWorkBenchSchemes turns each scheme id into one SQL script that first deletes
 * the scheme's rows in four tables and then inserts them again, plus any XML side files the script
 * builder returns. exportPageScheme writes those scripts under preinsdata and the XML under
 * preinsdata/xml, and appends each script name to the caller's list. createAppXML lists those
 * names, with any dbschema and preinsdata entries, as SqlScript elements, and createDataModelXML
 * writes datamodel/datamodel.xml; both stream SAX events through a handler from
 * getTransformerHandler, while parseText reads XML text back with dom4j.
 */
package kd.mpscmm.msbd.workbench.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SecurityUtils;
import kd.bos.portal.util.AppUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.mpscmm.msbd.workbench.pojo.WorkBenchSchemeFile;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * All members are static and keep no state between calls apart from the logger; each method takes
 * its paths and inputs as arguments.
 */
public class AppPackageUtil {

    public static final String UTF_8 = "UTF-8";
    public static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    public static final String CREATE_NEW_FILE_FLAG_S = "createNewFileFlag:%s";
    /**
     * Newline followed by four spaces, written before each child element so it starts on its own
     * line one level in; at the document start only its first character, the newline, is written.
     */
    public static final String FOUR = "\n    ";
    public static final String STRING = "string";
    public static final String SEPARATOR = "Separator";
    public static final String DBKEY = "dbkey";
    public static final String SQL_SCRIPT = "SqlScript";
    /**
     * Same terminator text that exportWorkBenchSchemes appends after each DELETE statement, where
     * it writes the literal rather than this constant.
     */
    public static final String STR = ";\t\n";
    /**
     * Message format for the KDBizException thrown when any of the four script-generation steps
     * fails; the cause's message fills the %s.
     */
    public static final String KSQLEXP_PLUGIN_ERROR_S = "KSQLExpPlugin error:%s.";

    private static Log logger = LogFactory.getLog(AppPackageUtil.class);

    private static final String SOURCE_NAME = "name";            // 源数据表实体名称

    private static final String SOURCE_ID = "id";                // 源数据表ID

    private static final String URL_NAME = "urlname";                    // 脚本名称 表名称

    private static final String DATABASE = "databasetype";            // 数据库类型

    private static final String DATAMODEL = "datamodel";                // 存放datamodel.xml的目录
    private static final String PREINSDATA = "preinsdata";                //创建app.xml需要的目录pkg/main/appNum/preinsdata


    /**
     * 将压缩路径打包为其下dm目录中的zip文件
     */
    public static void zipDMFile(String zipPath, String appPackageName) {
        // Path list handed to WorkBenchSchemeUtil.zipFile; it stays empty when zipPath does not
        // exist, yet the zip stream is still opened and passed the empty list.
        JSONArray files = new JSONArray();

        //判断压缩路径是否存在,存在则添加
        File file = new File(SecurityUtils.normalize(zipPath));
        if (file.exists()) {
            files.add(zipPath);
        }
        // The dm folder and zip file are built from the checked form of zipPath, while the
        // existence test above and the log line below use zipPath as given.
        String checkzipPath = WorkBenchSchemeUtil.getCheckedFilePath(zipPath);
        logger.info("|zipDMFile.zipPath + File.separator:" + checkzipPath + File.separator + "dm");
        File dmFile = new File(SecurityUtils.normalize(checkzipPath + File.separator + "dm"));
        // The folder must exist before the stream is opened, because FileOutputStream does not
        // create missing parent folders.
        if (!dmFile.exists()) {
            dmFile.mkdirs();
        }
        logger.info("|zipPath + File.separator + dm + File.separator + appPackageName + .zip" +
                zipPath + File.separator + "dm" + File.separator + appPackageName + ".zip");
        // Example: zipPath /tmp/pkg and appPackageName demo give /tmp/pkg/dm/demo.zip with a Unix
        // separator.
        File zipFile = new File(SecurityUtils.normalize(checkzipPath + File.separator + "dm" + File.separator + appPackageName + ".zip"));
        // try-with-resources closes the ZipOutputStream, which finishes the archive and closes the
        // wrapped buffered and file streams; an IOException from any of them is rethrown
        // unchecked.
        try(ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            WorkBenchSchemeUtil.zipFile(files, out, "");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 在传入的路径下创建app.xml文件
     *
     * @param bizAppId   应用ID
     * @param bizAppNum  应用编码
     * @param appPath   业务应用压缩包解压后保存的文件路径
     * @param hasXmlFlag 是否有xml标签
     */
    public static void createAppXML(String bizAppId, String bizAppNum, String appPath,
                                    JSONArray dbschemaArr, JSONArray preinsdataArr, List<String> sqlNameList,
                                    boolean hasXmlFlag) {

        // 创建app.xml的环境准备
        String dbRouteKey = MetadataServiceHelper.getDataEntityType("msbd_wrokbench_scheme").getDBRouteKey();
        // Entries from dbschemaArr and preinsdataArr get this fixed dbkey, while names from
        // sqlNameList get the route key of the msbd_wrokbench_scheme entity read above.
        String dbRoute = "999";

        //创建app.xml文件
        String appXMLPath = appPath + File.separator + bizAppNum + ".xml";
        File appXMLFile = new File(SecurityUtils.normalize(appXMLPath));
        // A failure to pre-create the file is only logged; the FileOutputStream below still
        // creates it if the folder exists and throws otherwise, which ends as a KDBizException.
        if (!appXMLFile.exists()) {
            try {
                boolean createNewFileFlag = appXMLFile.createNewFile();
                logger.info(String.format(AppPackageUtil.CREATE_NEW_FILE_FLAG_S, createNewFileFlag));
            } catch (IOException exception) {
                logger.error(exception.getMessage());
            }
        }
        // Opening the stream truncates any earlier file, so it holds only this call's output.
        try (FileOutputStream fileOutputStream = new FileOutputStream(appXMLFile)){
            // SAXTransformerFactory创建一个TransformerHandler对象
            TransformerHandler transformerHandle = getTransformerHandler(fileOutputStream);
            //创建相关字符串与对象，供转换程序使用。
            AttributesImpl coderuleImple = new AttributesImpl();
            AttributesImpl rootImple = new AttributesImpl();
            transformerHandle.startDocument();
            // Only the first character of FOUR, a single newline, is written before the root
            // element.
            transformerHandle.characters(FOUR.toCharArray(), 0, 1);
            rootImple.addAttribute("", "", "dympath", AppPackageUtil.STRING, "metadata");
            // xmlpath names the preinsdata/xml folder that exportPageScheme writes XML files into,
            // so it is added only when such files exist.
            if (hasXmlFlag) {
                rootImple.addAttribute("", "", "xmlpath", AppPackageUtil.STRING, "preinsdata/xml");
            }
            // Every SqlScript element below is a child of this DataModel root.
            transformerHandle.startElement("", "", "DataModel", rootImple);

            coderuleImple.addAttribute("", "", "Type", AppPackageUtil.STRING, "KSQL");
            coderuleImple.addAttribute("", "", AppPackageUtil.SEPARATOR, AppPackageUtil.STRING, ";");
            // One attribute set shared by every element written from sqlNameList: Type KSQL,
            // separator ';' and the entity's route key as dbkey.
            coderuleImple.addAttribute("", "", AppPackageUtil.DBKEY, AppPackageUtil.STRING, dbRouteKey);

            // Each entry must be a JSONObject with urlname (the script file name) and
            // databasetype; a null or empty array adds nothing. Example: urlname a.sql with
            // databasetype KSQL yields a SqlScript element with Type KSQL, Separator ';', dbkey
            // 999 and text dbschema/a.sql on a new indented line.
            if (dbschemaArr != null && dbschemaArr.size() > 0) {
                for (int i = 0; i < dbschemaArr.size(); i++) {
                    JSONObject dbschemaObj = (JSONObject) dbschemaArr.get(i);
                    String dbschema = dbschemaObj.getString(AppPackageUtil.URL_NAME);
                    String dataBaseType = dbschemaObj.getString(AppPackageUtil.DATABASE);
                    AttributesImpl attrImple = new AttributesImpl();
                    attrImple.addAttribute("", "", "Type", AppPackageUtil.STRING, dataBaseType);
                    attrImple.addAttribute("", "", AppPackageUtil.SEPARATOR, AppPackageUtil.STRING, ";");
                    attrImple.addAttribute("", "", AppPackageUtil.DBKEY, AppPackageUtil.STRING, dbRoute);
                    createElementWithoutAttribute(transformerHandle, attrImple, FOUR,
                            "dbschema/" + dbschema, AppPackageUtil.SQL_SCRIPT);
                }
            }


            // Same shape as the dbschema loop, except the element text is prefixed with
            // preinsdata/.
            if (preinsdataArr != null && preinsdataArr.size() > 0) {
                for (int i = 0; i < preinsdataArr.size(); i++) {
                    JSONObject preinsdataObj = (JSONObject) preinsdataArr.get(i);
                    String preinsdata = preinsdataObj.getString(AppPackageUtil.URL_NAME);
                    String dataBaseType = preinsdataObj.getString(AppPackageUtil.DATABASE);
                    AttributesImpl attrImple = new AttributesImpl();
                    attrImple.addAttribute("", "", "Type", AppPackageUtil.STRING, dataBaseType);
                    attrImple.addAttribute("", "", AppPackageUtil.SEPARATOR, AppPackageUtil.STRING, ";");
                    attrImple.addAttribute("", "", AppPackageUtil.DBKEY, AppPackageUtil.STRING, dbRoute);
                    createElementWithoutAttribute(transformerHandle, attrImple, FOUR,
                            "preinsdata/" + preinsdata, AppPackageUtil.SQL_SCRIPT);
                }
            }

            // sqlNameList must not be null; each name becomes preinsdata/<name>, the path under
            // which exportPageScheme saves the script.
            for (String sqlName : sqlNameList) {
                createElementWithoutAttribute(transformerHandle, coderuleImple, FOUR,
                        "preinsdata/" + sqlName, AppPackageUtil.SQL_SCRIPT);
            }
            // Ends are sent in reverse order of the starts, as the handler needs balanced start
            // and end events.
            transformerHandle.endElement("", "", "DataModel");
            transformerHandle.endDocument();
        } catch (TransformerConfigurationException | SAXException | IOException e) {
            logger.error(e.getMessage());
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 导出工作台方案
     * @param wkBenchList
     * @param mainPath
     * @param sqlNameList
     * @return
     */
    @SuppressWarnings("unchecked")
    public static boolean exportPageScheme(List<Long> wkBenchList, String mainPath, List<String> sqlNameList) {
        // 收集门户方案，准备导出
        Map<Long, WorkBenchSchemeFile> pageSchemeMap = exportWorkBenchSchemes(wkBenchList);
        // Becomes true once any scheme brings a non-empty XML map, which tells the caller whether
        // an xml folder was written.
        boolean hasXml = false;
        for (Map.Entry<Long, WorkBenchSchemeFile> entry : pageSchemeMap.entrySet()) {
            WorkBenchSchemeFile workBenchSchemeFile = entry.getValue();

            String portalSchemeSqlName = workBenchSchemeFile.getFileName();
            // Mutates the caller's list: names are appended in the iteration order of the HashMap
            // from exportWorkBenchSchemes, which need not follow wkBenchList.
            sqlNameList.add(portalSchemeSqlName);
            String portalSchemeSqlContent = workBenchSchemeFile.getSql();
            String checkMainPath = WorkBenchSchemeUtil.getCheckedFilePath(mainPath);

            // Example: mainPath /out and script wb_workbench_scheme_7_<timestamp>.sql give
            // /out/preinsdata/wb_workbench_scheme_7_<timestamp>.sql, while XML files go to
            // /out/preinsdata/xml.
            String pageSchemeFilePath = checkMainPath + File.separator + PREINSDATA + File.separator + portalSchemeSqlName;
            String pageSchemeXmlPath = checkMainPath + File.separator + PREINSDATA + File.separator + "xml";
            String checkPageSchemeFilePath = WorkBenchSchemeUtil.getCheckedFilePath(pageSchemeFilePath);
            File pageSchemeFile = new File(SecurityUtils.normalize(checkPageSchemeFilePath));
            File pageSchemeParentFile = pageSchemeFile.getParentFile();
            // The preinsdata folder is created first, since FileOutputStream fails on a missing
            // parent.
            if (!pageSchemeParentFile.exists()) {
                pageSchemeParentFile.mkdirs();
            }
            //判断文件是否存在
            if (!pageSchemeFile.exists()) {
                // Only a file that does not yet exist is written; an existing file of the same
                // name keeps its content.
                OutputStreamWriter writer = null;
                FileOutputStream fileOutputStream = null;
                try {
                    if (pageSchemeFile.createNewFile()) {
                    }
                    fileOutputStream = new FileOutputStream(pageSchemeFile);
                    writer = new OutputStreamWriter(fileOutputStream, "UTF-8");  //"UTF-8"这里要替换成自己导入文件的格式
                    writer.write(portalSchemeSqlContent);
                } catch (Exception e) {
                    logger.error(e);
                    throw new KDBizException(e.getMessage());
                } finally {
                    // The writer is closed first so its buffered characters are flushed into the
                    // file stream before that stream's own close.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ioException) {
                            AppUtils.addLog(AppPackageUtil.BOS_DEVPORTAL_BIZAPP, "exportCodeRuleSource", ioException.getMessage());
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception exception) {
                            logger.error(exception);
                        }
                    }
                }
            }

            // 门户方案对应的XML文件内容 key为文件名称
            Map<String, StringWriter> xmlMap = workBenchSchemeFile.getXmlMap();
            if (xmlMap != null && !xmlMap.isEmpty()) {
                hasXml = true;
            }
            // A null map ends the whole export at once with false, skipping any schemes not yet
            // processed even if earlier ones wrote XML.
            if (Objects.isNull(xmlMap)){
                return false;
            }
            // Each key is the file name under preinsdata/xml and each value the XML text; unlike
            // the SQL script above, an existing file of the same name is overwritten.
            for (Map.Entry<String, StringWriter> portalSchemeEntry : xmlMap.entrySet()) {
                String xmlName = portalSchemeEntry.getKey();
                StringWriter xmlContent = portalSchemeEntry.getValue();
                String xmlFilePath = pageSchemeXmlPath + File.separator + xmlName;
                XMLWriter writer = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The text is parsed into a dom4j document so it can be written out
                    // pretty-printed; a parse error aborts the export with a KDBizException.
                    Document document = parseText(xmlContent.toString());
                    //格式化输出xml
                    OutputFormat format = OutputFormat.createPrettyPrint();
                    format.setEncoding("utf-8");
                    // Text-node whitespace is kept instead of trimmed, so element values are
                    // written as parsed.
                    format.setTrimText(false);
                    String checkPageSchemeXmlPath = WorkBenchSchemeUtil.getCheckedFilePath(pageSchemeXmlPath);
                    File xmlPathFile = new File(SecurityUtils.normalize(checkPageSchemeXmlPath));
                    //判断文件是否存放在默认目录下，不存在则创建。
                    if (!xmlPathFile.exists()) {
                        xmlPathFile.mkdirs();
                    }
                    String checkXmlFilePath = WorkBenchSchemeUtil.getCheckedFilePath(xmlFilePath);
                    File xmlFile = new File(SecurityUtils.normalize(checkXmlFilePath));
                    //判断文件是否存在
                    if (!xmlFile.exists()) {
                        if (xmlFile.createNewFile()) {
                        }
                    }
                    // Each open truncates the file; the XMLWriter is closed before the file stream
                    // in the finally block below.
                    fileOutputStream = new FileOutputStream(xmlFile);
                    writer = new XMLWriter(fileOutputStream, format);
                    writer.write(document);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    throw new KDBizException(e.getMessage());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ioException) {
                            logger.error(ioException);
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception exception) {
                            logger.error(exception.getMessage());
                        }
                    }
                }
            }
        }
        // True when at least one scheme had XML files, false when none did.
        return hasXml;
    }

    /**
     * 生成数据模型xml
     * @param bizAppId
     * @param selectAppNum
     * @param bizCloudNum
     * @param appVersion
     * @param zipPath
     */
    public static void createDataModelXML(String bizAppId, String selectAppNum, String bizCloudNum,
                                          String appVersion, String zipPath) {
        // 创建datamodel.xml文件
        String dataModelPath = zipPath + File.separator + AppPackageUtil.DATAMODEL + File.separator + AppPackageUtil.DATAMODEL + ".xml";
        // Example: zipPath /pkg gives /pkg/datamodel/datamodel.xml. The datamodel folder is not
        // created here, so if it is missing the FileOutputStream below throws and a KDBizException
        // follows.
        File dataModelFile = new File(SecurityUtils.normalize(dataModelPath));
        if (!dataModelFile.exists()) {
            try {
                boolean createNewFileFlag = dataModelFile.createNewFile();
                logger.info(String.format(AppPackageUtil.CREATE_NEW_FILE_FLAG_S, createNewFileFlag));
            } catch (IOException e) {
                logger.error(e.getMessage());
            }
        }
        try(FileOutputStream out = new FileOutputStream(dataModelFile)) {
            // SAXTransformerFactory创建一个TransformerHandler对象
            TransformerHandler transformerHandle = getTransformerHandler(out);

            //创建相关字符串与对象，供转换程序使用。
            String eight = "\n        ";
            AttributesImpl attrImple = new AttributesImpl();
            AttributesImpl rootImple = new AttributesImpl();
            transformerHandle.startDocument();
            transformerHandle.characters(FOUR.toCharArray(), 0, 1);
            // dev、sys 和 wfs 都传给Service的应用编码都是 bos
            if (bizCloudNum.equalsIgnoreCase("dev") || bizCloudNum.equalsIgnoreCase("sys")
                    || bizCloudNum.equalsIgnoreCase("wfs")) {
                // Example: SYS becomes bos, since the test ignores case; any other value, such as
                // abc, is written as given. A null bizCloudNum throws a NullPointerException here,
                // which is not caught.
                bizCloudNum = "bos";
            }
            // The Package root's name attribute holds the cloud number after the replacement
            // above.
            rootImple.addAttribute("", "", SOURCE_NAME, AppPackageUtil.STRING, bizCloudNum);
            transformerHandle.startElement("", "", "Package", rootImple);
            // 无属性创建节点
            createElementWithoutAttribute(transformerHandle, null, FOUR, appVersion, "ver");

            //换行
            transformerHandle.characters(FOUR.toCharArray(), 0, FOUR.length());
            // Here the whole FOUR string is written, so app starts on a new line indented four
            // spaces.
            transformerHandle.startElement("", "", "app", attrImple);
            // The id, name, pkname and path attributes are added before item is started, so item
            // carries them. Example: cloud abc and app xyz give id and name xyz, pkname abc-xyz
            // and path main/xyz.
            attrImple.addAttribute("", "", SOURCE_ID, AppPackageUtil.STRING, selectAppNum);
            attrImple.addAttribute("", "", SOURCE_NAME, AppPackageUtil.STRING, selectAppNum);
            attrImple.addAttribute("", "", "pkname", AppPackageUtil.STRING, bizCloudNum + "-" + selectAppNum);
            attrImple.addAttribute("", "", "path", AppPackageUtil.STRING, "main/" + selectAppNum);
            //换行
            transformerHandle.characters(eight.toCharArray(), 0, eight.length());
            // The eight-space string written just before indents item one level deeper than app.
            transformerHandle.startElement("", "", "item", attrImple);
            transformerHandle.endElement("", "", "item");

            // Puts the closing app tag on its own line at the app indent.
            transformerHandle.characters(FOUR.toCharArray(), 0, FOUR.length());
            transformerHandle.endElement("", "", "app");
            transformerHandle.endElement("", "", "Package");
            transformerHandle.endDocument();
        } catch (IOException | SAXException | TransformerConfigurationException e) {
            logger.error(e.getMessage());
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 添加SAXTransformerFactory创建一个TransformerHandler对象
     * @param fileOutputStream
     * @return
     * @throws TransformerConfigurationException
     */
    public static TransformerHandler getTransformerHandler(FileOutputStream fileOutputStream) throws TransformerConfigurationException {
        // The handler writes straight into the caller's stream; the caller keeps ownership and
        // closes it.
        Result reultXml = new StreamResult(fileOutputStream);
        SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        // 防止XXE攻击
        factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);

        // These properties are set on the factory before newTransformerHandler, so the handler it
        // creates follows them when external DTDs or stylesheets are referenced.
        factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");

        // TransformerHandler继承ContentHandler，是转化的内容处理器，其处理的XML结果存放在Result中；
        TransformerHandler transformerHandle = factory.newTransformerHandler();
        // Without a result the handler has nowhere to write, so this must precede the first SAX
        // event callers send.
        transformerHandle.setResult(reultXml);
        return transformerHandle;
    }

    /**
     * 这个方法主要的作用是在xml中加入节点 启始字符串 节点内容 节点名称 属性名称
     * @param transformerHandle transformerHandle是建立内容处理器的对象，参数类型有SAXResult和StreamResult。
     *                          SAXResult能够与SAX事件处理器关联，StreamResult则代表输出结果。
     * @param attributesImple    节点属性
     * @param blank              表示要输入一段空白，及前一个字符串
     * @param text               表示节点内字符
     * @param elementName        表示节点名称
     * @throws SAXException
     */
    public static void createElementWithoutAttribute(TransformerHandler transformerHandle,
                                                     AttributesImpl attributesImple, String blank,
                                                     String text, String elementName) throws SAXException {
        // Attributes passed in are written on the element; a null set, as for the ver element, is
        // replaced by an empty one, and a given set is used as is, so one set can be shared across
        // calls.
        AttributesImpl attriImple = null;
        if (StringUtils.isBlank(attributesImple)) {
            attriImple = new AttributesImpl();
        } else {
            attriImple = attributesImple;
        }
        // The blank string goes before the start tag, which is how callers place each element on
        // its own indented line.
        transformerHandle.characters(blank.toCharArray(),
                0, blank.length());
        transformerHandle.startElement("", "", elementName, attriImple);
        // Null or blank text writes no characters, leaving the element empty.
        if (StringUtils.isNotBlank(text)) {
            transformerHandle.characters(text.toCharArray(), 0, text.length());
        }
        transformerHandle.endElement("", "", elementName);
    }


    /**
     * * ksql导出方案
     * @return
     */
    public static Map<Long, WorkBenchSchemeFile> exportWorkBenchSchemes(List<Long> mainPageIds) {
        // Keyed by scheme id; a repeated id in mainPageIds is exported again and replaces the
        // earlier entry.
        Map<Long, WorkBenchSchemeFile> portalSchemeFileMap = new HashMap<>(20);
        // All four tables are read through the route of the msbd_wrokbench_scheme entity.
        String dbRouteKey = MetadataServiceHelper.getDataEntityType("msbd_wrokbench_scheme").getDBRouteKey();
        DBRoute dbRoute = DBRoute.of(dbRouteKey);
        for (long mainPageId : mainPageIds) {
            // 删除脚本
            StringBuilder sqlBuilder = new StringBuilder();
            // Deletes run child rows first: card language rows are found through their cards
            // before those cards are removed, then the scheme's language rows, then the scheme, so
            // running the script clears the scheme before the inserts appended below add it back.
            // Example: id 7 ends with DELETE FROM T_MSBD_WORKBENCHSCHEME WHERE FID = 7 followed by
            // the terminator.
            sqlBuilder.append("DELETE FROM T_MSBD_WORKBENCHCARDCONF_L WHERE FID IN (SELECT FID FROM T_MSBD_WORKBENCHCARDCONF WHERE FSCHEMEID = ")
                    .append(mainPageId).append(");\t\n");
            sqlBuilder.append("DELETE FROM T_MSBD_WORKBENCHCARDCONF WHERE FSCHEMEID = ")
                    .append(mainPageId).append(";\t\n");
            sqlBuilder.append("DELETE FROM T_MSBD_WORKBENCHSCHEME_L WHERE FID = ").append(mainPageId).append(";\t\n");
            sqlBuilder.append("DELETE FROM T_MSBD_WORKBENCHSCHEME WHERE FID = ").append(mainPageId).append(";\t\n");
            // 插入脚本文件名
            WorkBenchSchemeFile workBenchSchemeFile = new WorkBenchSchemeFile();
            // The name has the form wb_workbench_scheme_<id>_<yyyyMMddHHmmss>.sql, using the
            // current time to the second.
            workBenchSchemeFile.setFileName("wb_workbench_scheme_" + mainPageId + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".sql");

            // 卡片多语
            PreInsDataScriptBuilder cardLangBuilder = new PreInsDataScriptBuilder();
            Map<String, Object> cardLangResult = new HashMap<>();
            String cardLangFields = "FPKID, FID, FLOCALEID, FCARDTITLE, FCUSTOMNAME  ";
            StringBuilder cardLangWhere = new StringBuilder();
            // Card language rows are tied to the scheme only through their card FID, so they are
            // selected via the card table.
            cardLangWhere.append("fid in (select fid from t_msbd_workbenchcardconf where fschemeid = ").append(mainPageId).append(")");
            try {
                cardLangResult.putAll(cardLangBuilder.genInsertSQLScript(dbRoute, "t_msbd_workbenchcardconf_l", cardLangFields,
                        cardLangWhere.toString(), null, null));
                // Each builder result is a map whose sql entry is script text appended in order
                // and whose xml entry, when present, maps file names to XML content merged into
                // the scheme's map; a later file with the same name replaces an earlier one.
                if (StringUtils.isNotEmpty((String) cardLangResult.get("sql"))) {
                    sqlBuilder.append((String) cardLangResult.get("sql"));
                }
                if (cardLangResult.get("xml") != null) {
                    workBenchSchemeFile.getXmlMap().putAll((Map<String, StringWriter>) cardLangResult.get("xml"));
                }
            } catch (Exception e) {
                // Any failure, including a ClassCastException on unexpected map values, stops the
                // whole export.
                throw new KDBizException(e, BosErrorCode.bOS, String.format(AppPackageUtil.KSQLEXP_PLUGIN_ERROR_S, e.getMessage()));
            }

            //工作台卡片
            PreInsDataScriptBuilder cardBuilder = new PreInsDataScriptBuilder();
            Map<String, Object> cardResult = new HashMap<>();
            String cardFields = "FID, FUSERID, FCONFIG, FSCHEMEID, FCARDID ";
            StringBuilder cardWhere = new StringBuilder();
            cardWhere.append("FSCHEMEID = ").append(mainPageId);
            try {
                cardResult.putAll(cardBuilder.genInsertSQLScript(dbRoute, "t_msbd_workbenchcardconf", cardFields,
                        cardWhere.toString(), null, null));
                if (StringUtils.isNotEmpty((String) cardResult.get("sql"))) {
                    // Only the card rows go through processExportCardConfig, which rewrites Qing
                    // card configs before the text is appended.
                    processExportCardConfig(cardResult);
                    sqlBuilder.append((String) cardResult.get("sql"));
                }
                if (cardResult.get("xml") != null) {
                    workBenchSchemeFile.getXmlMap().putAll((Map<String, StringWriter>) cardResult.get("xml"));
                }
            } catch (Exception e) {
                throw new KDBizException(e, BosErrorCode.bOS, String.format(AppPackageUtil.KSQLEXP_PLUGIN_ERROR_S, e.getMessage()));
            }

            // 工作台方案多语
            PreInsDataScriptBuilder schemeLangBuilder = new PreInsDataScriptBuilder();
            Map<String, Object> schemeLangResult = new HashMap<>();
            String schemeLangFields = "FPKID, FID, FLOCALEID, FNAME ";
            StringBuilder schemeLangWhere = new StringBuilder();
            // Scheme language rows share the scheme's FID, so the id filters them directly.
            schemeLangWhere.append("FID = ").append(mainPageId);
            try {
                schemeLangResult.putAll(schemeLangBuilder.genInsertSQLScript(dbRoute, "t_msbd_workbenchscheme_l", schemeLangFields,
                        schemeLangWhere.toString(), null, null));
                if (StringUtils.isNotEmpty((String) schemeLangResult.get("sql"))) {
                    sqlBuilder.append((String) schemeLangResult.get("sql"));
                }
                if (schemeLangResult.get("xml") != null) {
                    workBenchSchemeFile.getXmlMap().putAll((Map<String, StringWriter>) schemeLangResult.get("xml"));
                }
            } catch (Exception e) {
                throw new KDBizException(e, BosErrorCode.bOS, String.format(AppPackageUtil.KSQLEXP_PLUGIN_ERROR_S, e.getMessage()));
            }

            //工作台方案
            PreInsDataScriptBuilder schemeBuilder = new PreInsDataScriptBuilder();
            Map<String, Object> schemeResult = new HashMap<>();
            String tableName = "t_msbd_workbenchscheme";
            String schemeFields = "FID, FUSERID, FBIZAPPID, FLAYOUT, FNUMBER, FENABLE, FCUSTOMABLE, FISMULTIORG, FISPRESET, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME, FDISABLERID, FDISABLETIME, FSCHEMETYPE,FFORMNUM ";
            StringBuilder schemeWhere = new StringBuilder();
            schemeWhere.append("FID = ").append(mainPageId);
            try {
                schemeResult.putAll(schemeBuilder.genInsertSQLScript(dbRoute, tableName, schemeFields,
                        schemeWhere.toString(), null, null));
                if (StringUtils.isNotEmpty((String) schemeResult.get("sql"))) {
                    sqlBuilder.append((String) schemeResult.get("sql"));
                }
                if (schemeResult.get("xml") != null) {
                    workBenchSchemeFile.getXmlMap().putAll((Map<String, StringWriter>) schemeResult.get("xml"));
                }
            } catch (Exception e) {
                throw new KDBizException(e, BosErrorCode.bOS, String.format(AppPackageUtil.KSQLEXP_PLUGIN_ERROR_S, e.getMessage()));
            }
            // The script holds the four DELETEs, then the inserts for card language rows, cards,
            // scheme language rows and the scheme, each only when its builder returned text.
            workBenchSchemeFile.setSql(sqlBuilder.toString());
            portalSchemeFileMap.put(mainPageId, workBenchSchemeFile);
        }
        return portalSchemeFileMap;
    }

    /**
     * 导出工作台方案暂做处理
     * @param exportCardConfigSqlInfo
     */
    private static void processExportCardConfig(Map<String, Object> exportCardConfigSqlInfo) {
        //处理Qing卡片
        processExportQingCardConfig(exportCardConfigSqlInfo);
    }

    private static void processExportQingCardConfig(Map<String, Object> exportCardConfigSqlInfo) {

        // The sql entry is replaced in place, so the caller's next read of the map sees the
        // rewritten text.
        String allSql = (String) exportCardConfigSqlInfo.get("sql");

        if (StringUtils.isBlank(allSql)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty pieces, so each statement's terminator is restored by the
        // appends below; a blank piece between two semicolons becomes a CRLF instead.
        String[] sqlArr = allSql.split(";");
        for (String curSql : sqlArr) {
            if (StringUtils.isBlank(curSql)) {
                sb.append("\r\n");
                continue;
            }
            StringBuilder curSqlSb = new StringBuilder(curSql);
            // Only pieces that insert into T_MSBD_WORKBENCHCARDCONF and contain the literal
            // 'bos_card_qing' are changed; every other piece is written back with its semicolon.
            if (!curSql.contains("INSERT INTO T_MSBD_WORKBENCHCARDCONF") || !curSql.contains("'bos_card_qing'")) {
                sb.append(curSqlSb).append(";");
                continue;
            }
            // Example: for a statement holding '{"k":1}', startIndex is the quote before { and
            // endIndex the } before the closing quote, so the substring from startIndex+1 to
            // endIndex+1 is {"k":1} without the quotes.
            int startIndex = curSql.indexOf("'{");
            int endIndex = curSql.lastIndexOf("}'");
            String configJsonStr = curSql.substring(startIndex + 1,endIndex + 1);
            //需要处理
            String resultStr = invokeBOSService(configJsonStr);
            // The same range is replaced by the service result, so the quotes around the JSON stay
            // in place.
            curSqlSb.replace(startIndex + 1, endIndex + 1, resultStr);
            sb.append(curSqlSb).append(";");
        }

        exportCardConfigSqlInfo.put("sql",sb.toString());
    }

    private static String invokeBOSService(String configJsonStr) {
        // Calls switchHomepageCardIdToPath on QingService in the qing app with the JSON as its
        // only argument and casts the reply to String.
        return (String) DispatchServiceHelper.invokeBOSService("qing", "QingService", "switchHomepageCardIdToPath",
                new Object[] { configJsonStr });
    }

    public static org.dom4j.Document parseText(String text) throws Exception {
        SAXReader saxReader = getInstance();
        // The encoding is read from the text's XML declaration before parsing and set on the
        // InputSource; it may be null.
        String encoding = getEncoding(text);
        InputSource source = new InputSource(new StringReader(text));
        source.setEncoding(encoding);
        org.dom4j.Document result = saxReader.read(source);
        // When the parsed document declares no encoding, the detected one is stored on it so the
        // XMLWriter that writes it out has it.
        if (result.getXMLEncoding() == null) {
            result.setXMLEncoding(encoding);
        }

        return result;
    }

    private static SAXReader getInstance() throws SAXException {
        SAXReader saxReader = SAXReader.createDefault();
        // Both kinds of external entity are turned off, so parsing resolves no entity from outside
        // the given text.
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        return saxReader;
    }

    private static String getEncoding(String text) {
        String result = null;
        // Leading whitespace is trimmed so a declaration after blank lines is still found.
        String xml = text.trim();
        if (xml.startsWith("<?xml")) {
            int end = xml.indexOf("?>");
            // sub runs from <?xml up to, but not including, ?>.
            String sub = xml.substring(0, end);
            //通过空格、等号、双引号、单引号来提取Token
            StringTokenizer tokens = new StringTokenizer(sub, " =\"'");

            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                // Example: a declaration with version 1.0 and encoding UTF-8 in quotes splits into
                // <?xml, version, 1.0, encoding, UTF-8, so the token after encoding, UTF-8, is
                // returned.
                if ("encoding".equals(token)) {
                    if (tokens.hasMoreTokens()) {
                        result = tokens.nextToken();
                    }
                    break;
                }
            }
            // Null when the declaration has no encoding token or encoding is its last token; both
            // branches return the same variable.
            return result;
        } else {
            return result;
        }
    }
}
