package kd.mpscmm.msbd.workbench.formplugin;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;

// PLACEHOLDER (issue 5 replaces it)
public class GridCardPlugin extends AbstractFormPlugin {

    protected LocaleString lstrDefaultTitle;

    protected String TITLE_DEFAULT;

    protected String TITLE_MAPENTRYSTR_DEFAULT;

    protected void refreshCard(Map<String, String> cardInfo) {
        throw new UnsupportedOperationException();
    }

    public void doFilterCardConfig(Map<String, String> configMap, Set<String> hasPermMenuIds) {
        throw new UnsupportedOperationException();
    }

    protected IPageCache getParentPageCache() {
        throw new UnsupportedOperationException();
    }

    protected boolean isDesignMode() {
        throw new UnsupportedOperationException();
    }

    protected String getCardId() {
        throw new UnsupportedOperationException();
    }

    protected Map<String, String> getCurCardConfigMap() {
        throw new UnsupportedOperationException();
    }

    protected void updateCurCardConfigMap(Map<String, String> cardConfigMap) {
        throw new UnsupportedOperationException();
    }

    protected Map<String, Map<String, String>> getAllCardConfigMap() {
        throw new UnsupportedOperationException();
    }
}
