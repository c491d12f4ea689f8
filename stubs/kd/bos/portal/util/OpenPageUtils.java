// Stand-in for the Kingdee Cosmic class kd.bos.portal.util.OpenPageUtils: opens a stored menu's form (as a child view) or link, or an app's form.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OpenPageUtils {

    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        show(view, (String) params.get("formnumber"));
    }

    public static void openMenu(IFormView view, String menuId, String appId) {
        DynamicObject menu = QueryServiceHelper.queryOne("bos_devportal_appmenu", "form, link",
                new QFilter("id", "=", menuId).and("app", "=", appId).toArray());
        if (menu == null) {
            return;
        }
        String form = menu.getString("form");
        if (form != null && !form.isEmpty()) {
            show(view, form);
        } else if (menu.getString("link") != null) {
            view.openUrl(menu.getString("link"));
        }
    }

    private static void show(IFormView view, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        view.showForm(parameter);
    }
}
