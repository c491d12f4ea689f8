/*
 * Packages an export folder into one zip archive, and also offers helpers for path cleaning, app
 * version lookup and a system switch that skips SQL import. zipFiles collects the known top-level
 * artifacts under a root folder that exist on disk. It then streams them into <root>/<name>.zip
 * through zipPatchFile, which names top-level file entries itself and hands each directory's
 * contents to the recursive zipFile. Both zip walkers pass every listed path through
 * getCheckedFilePath before opening it. recursiveFiles separately gathers all regular files below
 * a folder into a list the caller supplies.
 */
package kd.mpscmm.msbd.workbench.util;

import com.alibaba.fastjson.JSONArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.DBVersion;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.SecurityUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.FileUtils;

public class WorkBenchSchemeUtil {

    /**
     * Fixed names of the artifacts and folders that zipFiles looks for under the export root; the
     * zip walkers also use them to find where each archive entry name starts.
     */
    public static final String KDPKGS_XML = "kdpkgs.xml";
    public static final String ERROR_INFO_TXT = "errorInfo.txt";
    public static final String APP_INFO_XML = "appInfo.xml";
    public static final String RESOURCE = "resource";
    public static final String CUSTOM = "custom";
    public static final String UPLOADSOURCE = "uploadsource";
    public static final String JSON = ".json";

    private static Log logger = LogFactory.getLog(WorkBenchSchemeUtil.class);
    
    public static final String ERROR = "ERROR";

    private static final String SPACE = "   ";

    /**
     * Appends every regular file below path to the shared fileList, depth first; nested calls
     * ignore their return value because they add to that same list. If the top folder is missing,
     * unreadable or empty, the result is an empty list rather than fileList.
     */
    public static List<String> recursiveFiles(String path, List<String> fileList) {
        logger.info("|recursiveFiles.path:" + path);
        String checkPath = getCheckedFilePath(path);
        checkPath = FileUtils.checkFileUrl(checkPath);
        File file = new File(checkPath);
        File[] files = file.listFiles();
        if ((files == null) || (files.length == 0)) {
            return Collections.emptyList();
        }
        for (File f : files) {
            if (f.isDirectory()) {
                recursiveFiles(f.getAbsolutePath(), fileList);
            } else if (f.isFile()) {
                fileList.add(f.getAbsolutePath());
            }
        }
        return fileList;
    }

    /**
     * Only candidates that exist are queued, so a missing kdpkgs.xml, error log, app zip or
     * resource folder is silently left out. The unnormalized path strings are what get queued. Any
     * IOException from creating or closing the output archive is rethrown unchecked.
     */
    public static void zipFiles(List<String> zipNames, String zipPath, String defaultAppPackageName) {
        JSONArray files = new JSONArray();
        String packageXML = zipPath + File.separator + KDPKGS_XML;
        String normalize = SecurityUtils.normalize(packageXML);
        File packageXMLFile = new File(normalize);
        if (packageXMLFile.exists()) {
            files.add(packageXML);
        }
        String errorLog = zipPath + File.separator + ERROR_INFO_TXT;
        normalize = SecurityUtils.normalize(errorLog);
        File errorLogFile = new File(normalize);
        if (errorLogFile.exists()) {
            files.add(errorLog);
        }
        String appInfo = zipPath + File.separator + APP_INFO_XML;
        normalize = SecurityUtils.normalize(appInfo);
        File appInfoFile = new File(normalize);
        if (appInfoFile.exists()) {
            files.add(appInfo);
        }
        for (String zipName : zipNames) {
            String path = "dm";
            // Each requested app archive is expected at <root>/dm/<zipName>.zip.
            String zipAppPath = zipPath + File.separator + path + File.separator + zipName + ".zip";
            normalize = SecurityUtils.normalize(zipAppPath);
            File zipAppFile = new File(normalize);
            if (zipAppFile.exists()) {
                files.add(zipAppPath);
            }
        }
        String libPath = zipPath + File.separator + "jar";
        normalize = SecurityUtils.normalize(libPath);
        File libFile = new File(normalize);
        if (libFile.exists()) {
            files.add(libPath);
        }
        String customResourcePath = zipPath + File.separator + RESOURCE + File.separator + CUSTOM;
        normalize = SecurityUtils.normalize(customResourcePath);
        File customResourceFile = new File(normalize);
        if (customResourceFile.exists()) {
            files.add(customResourcePath);
        }
        String staticResourcePath = zipPath + File.separator + RESOURCE + File.separator + UPLOADSOURCE;
        normalize = SecurityUtils.normalize(staticResourcePath);
        File staticResourceFile = new File(normalize);
        if (staticResourceFile.exists()) {
            files.add(staticResourcePath);
        }
        String filepath = zipPath + File.separator + defaultAppPackageName + ".zip";
        normalize = SecurityUtils.normalize(filepath);
        File file = new File(normalize);

        // The archive is written inside zipPath itself; try-with-resources closes the stream and
        // writes the zip trailer even when zipPatchFile throws.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            zipPatchFile(files, out, zipNames);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Recursively zips files and directory contents. Each entry name is cut out of the absolute
     * path starting at a marker chosen by the checks below, and files for which no marker matches
     * are skipped. Later checks override earlier ones.
     */
    public static void zipFile(JSONArray files, ZipOutputStream out, String pathSign) {
        for (int i = 0; i < files.size(); ++i) {
            File file = new File(getCheckedFilePath((String)files.get(i)));
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                JSONArray tempFiles = new JSONArray();

                for (File tempFile : listFiles) {
                    tempFiles.add(tempFile.getAbsolutePath());
                }

                zipFile(tempFiles, out, pathSign);
            } else {
                String path = file.getAbsolutePath();
                String fileName = file.getName();
                int t = -1;
                if (path.contains("datamodel")) {
                    t = path.indexOf("datamodel");
                }

                // A zip file under a jar folder whose own name lacks "jar" is stored from "jar"
                // on, e.g. /x/jar/lib1.zip becomes entry jar/lib1.zip.
                if (path.contains("jar") && path.endsWith(".zip") && !fileName.contains("jar")) {
                    t = path.indexOf("jar");
                }

                // With a pathSign, JSON files are named relative to that folder and other files
                // under it from "webapp" on; if a path has no "webapp", indexOf gives -1 and the
                // file is skipped.
                if (StringUtils.isNotBlank(pathSign)) {
                    if (path.contains(pathSign) && !path.contains(JSON)) {
                        t = path.indexOf("webapp");
                    } else if (path.contains(JSON)) {
                        t = path.indexOf(pathSign);
                    }
                } else if ((path.contains(CUSTOM) || path.contains(UPLOADSOURCE)) && path.endsWith(".zip") && !fileName.contains(CUSTOM) && !fileName.contains(UPLOADSOURCE)) {
                    t = path.indexOf(RESOURCE);
                }

                if (t != -1) {
                    if (path.endsWith(JSON) && StringUtils.isNotBlank(pathSign)) {
                        // The extra 1 drops the separator after pathSign: pathSign "abc" and
                        // /x/abc/m/f.json give entry m/f.json.
                        path = path.substring(t + pathSign.length() + 1, path.length());
                    } else {
                        path = path.substring(t, path.length());
                    }

                    // Zip entry names use forward slashes, so Windows separators are converted.
                    if (path.contains("\\")) {
                        path = path.replace("\\", "/");
                    }

                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                        ZipEntry entry = new ZipEntry(path);
                        entry.setMethod(ZipEntry.DEFLATED);
                        out.putNextEntry(entry);
                        int n = 0;
                        byte[] buf = new byte[1024];

                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }

                        out.closeEntry();
                    } catch (Exception e) {
                        // Any read or write failure stops the whole archive, and only the message
                        // text is kept in the business exception.
                        throw new KDBizException(e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Names the top-level files queued by zipFiles; directories are delegated to zipFile with a
     * blank pathSign, so only the datamodel, jar and resource rules apply inside them.
     */
    private static void zipPatchFile(JSONArray files, ZipOutputStream out, List<String> zipNames) {
        for (int i = 0; i < files.size(); ++i) {
            File file = new File(getCheckedFilePath((String)files.get(i)));
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                JSONArray tempFiles = new JSONArray();

                for (File tempFile : listFiles) {
                    tempFiles.add(tempFile.getAbsolutePath());
                }

                zipFile(tempFiles, out, "");
            } else {
                String path = file.getAbsolutePath();
                int t = -1;
                if (path.contains(KDPKGS_XML)) {
                    t = path.indexOf(KDPKGS_XML);
                }

                if (path.contains(ERROR_INFO_TXT)) {
                    t = path.indexOf(ERROR_INFO_TXT);
                }

                if (path.contains(APP_INFO_XML)) {
                    t = path.indexOf(APP_INFO_XML);
                }

                // If several zipNames match as suffixes, the last one in the list decides the
                // start index.
                if (path.endsWith(".zip")) {
                    for (String zipName : zipNames) {
                        if (path.endsWith(zipName + ".zip")) {
                            t = path.indexOf(zipName + ".zip");
                        }
                    }
                }

                if (t != -1) {
                    // app zips keep their "dm/" folder prefix inside the archive
                    if (path.endsWith(".zip")) {
                        // Example: /out/dm/app1.zip puts t at "app1.zip", and t - 3 steps back
                        // over "dm" and one separator, giving dm/app1.zip.
                        path = path.substring(t - 3, path.length());
                    } else {
                        path = path.substring(t, path.length());
                    }

                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                        ZipEntry entry = new ZipEntry(path);
                        entry.setMethod(ZipEntry.DEFLATED);
                        out.putNextEntry(entry);
                        int n = 0;
                        byte[] buf = new byte[1024];

                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }

                        out.closeEntry();
                    } catch (Exception e) {
                        throw new KDBizException(e.getMessage());
                    }
                }
            }
        }

    }


    /**
     * Starts from the platform database version. A blank appNum returns that version unchanged. An
     * app found in bos_devportal_bizapp drops to an empty string, and a non-blank app-specific
     * version from DBVersion overrides both cases.
     */
    public static String getAppVerion(String appNum) {
        String version = DBVersion.getVer();
        if (StringUtils.isNotBlank(appNum)) {
            QFilter filter = new QFilter("number", "=", appNum);
            if (QueryServiceHelper.exists("bos_devportal_bizapp", new QFilter[]{filter})) {
                version = "";
            }
            String appVer = DBVersion.getAppVer(appNum);
            if (StringUtils.isNotBlank(appVer)) {
                version = appVer;
            }
        }
        return version;
    }
    
    /**
     * Turns each "../" into "#" so a path cannot climb out of its folder, e.g. a/../b becomes
     * a/#b; a null path throws NullPointerException.
     */
    public static String getCheckedFilePath(String path) {
        return path.replace("../", "#");
    }
    
    public static Boolean isIgnoreSql() {
        // 默认不屏蔽sql导入，可在系统全局参数里设置【ignoresql】变量为true，来屏蔽sql导入。
        Boolean isIgnoreSql = Boolean.FALSE;
        try {
            Object object = SystemParamServiceHelper.loadPublicParameterFromCache("ignoresql");
            if (object != null) {
                // parseBoolean gives true only for the text "true" in any letter case, so any
                // other stored value keeps SQL import enabled.
                isIgnoreSql = Boolean.parseBoolean(object.toString());
            }
        } catch (Exception e) {
            // Lookup failures are only logged, and the method falls back to the default false.
            logger.info("获取屏蔽sql导入参数功能异常："+e.getMessage());
        }
        return isIgnoreSql;
    }

}
