// Stand-in for the Kingdee Cosmic class kd.bos.portal.util.AppUtils: portal application utilities (log entries, deleting exported files).
package kd.bos.portal.util;

import java.io.File;

import kd.bos.logging.LogFactory;

public class AppUtils {

    public static void addLog(String formId, String opName, String message) {
        LogFactory.getLog(AppUtils.class).info(formId + " " + opName + ": " + message);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteKd(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteKd(child);
        }
        file.delete();
    }
}
