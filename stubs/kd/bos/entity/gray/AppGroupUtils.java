// Stand-in for the Kingdee Cosmic class kd.bos.entity.gray.AppGroupUtils: gray-release application groups.
package kd.bos.entity.gray;

import java.util.List;

public class AppGroupUtils {

    public static List<String> getAppGroups(Long userId) {
        throw new UnsupportedOperationException("stand-in: AppGroupUtils.getAppGroups not wired yet");
    }
}
