package kd.mpscmm.msbd.workbench.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.mpscmm.msbd.workbench.constant.SchemeType;

// PLACEHOLDER (issue 5 replaces it)
public class CardUtils {

    public CardUtils(IFormView parentView, IPageCache parentPageCache, IDataModel parentModel, Log logger) {
    }

    public void saveWorkBenchInfo(SchemeType schemeType, String layout, Map<String, Map<String, String>> cardsConfig, Long schemeId, String formNum) {
        throw new UnsupportedOperationException();
    }

    public static String getMapEntryStrFromLocaleString(LocaleString localeString) {
        throw new UnsupportedOperationException();
    }

    public static boolean checkCurSchemeCustomizable(String curSchemeId, IFormView view) {
        throw new UnsupportedOperationException();
    }

    public static String getNewLayoutInMainpageCache(IFormView parentView) {
        throw new UnsupportedOperationException();
    }

    public static String getNewLayout(IFormView parentView, String gridContainerKey) {
        throw new UnsupportedOperationException();
    }

    public static Map<String, Object> getDetailConfigMap(Map<String, String> cardConfigMap) {
        throw new UnsupportedOperationException();
    }

    public static boolean checkHasModifySchemeRight(Long userId) {
        throw new UnsupportedOperationException();
    }

    public static List<String> getHideMenus() {
        throw new UnsupportedOperationException();
    }

    public static List<String> getProductBlackMenus(String appNum) {
        throw new UnsupportedOperationException();
    }

    public static String convertModeType() {
        throw new UnsupportedOperationException();
    }

    public static void removeShareIdsCache(String formNum) {
        throw new UnsupportedOperationException();
    }
}
