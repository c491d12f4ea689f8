// Stand-in for the Kingdee Cosmic class kd.bos.portal.util.OpenPageUtils: opens portal apps and menus.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.IFormView;

public class OpenPageUtils {

    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        throw new UnsupportedOperationException("stand-in: OpenPageUtils.openApp not wired yet");
    }

    public static void openMenu(IFormView view, String menuId, String appId) {
        throw new UnsupportedOperationException("stand-in: OpenPageUtils.openMenu not wired yet");
    }
}
