// Stand-in for the Kingdee Cosmic class kd.bos.util.FileUtils: rejects file paths that could escape their folder.
package kd.bos.util;

import kd.bos.exception.KDBizException;

public class FileUtils {
    public static String checkFileUrl(String path) {
        if (path == null) {
            return null;
        }
        if (path.indexOf('\0') >= 0) {
            throw new KDBizException("Illegal file path: " + path);
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                throw new KDBizException("Illegal file path: " + path);
            }
        }
        return path;
    }
}
