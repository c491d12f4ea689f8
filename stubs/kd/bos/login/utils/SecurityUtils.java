// Stand-in for the Kingdee Cosmic class kd.bos.login.utils.SecurityUtils: file path normalisation.
package kd.bos.login.utils;

import java.nio.file.Paths;

public class SecurityUtils {
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        return Paths.get(path).normalize().toString();
    }
}
