// Stand-in for the Kingdee Cosmic class kd.bos.portal.util.AppUtils: portal application utilities.
package kd.bos.portal.util;

import java.io.File;

public class AppUtils {

    public static void addLog(String a, String b, String c) {
        throw new UnsupportedOperationException("stand-in: AppUtils.addLog not wired yet");
    }

    public static void deleteKd(File file) {
        throw new UnsupportedOperationException("stand-in: AppUtils.deleteKd not wired yet");
    }
}
