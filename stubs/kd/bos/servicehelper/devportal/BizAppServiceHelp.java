// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.devportal.BizAppServiceHelp: the stored clouds and apps as portal JSON.
package kd.bos.servicehelper.devportal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {

    /** One array per cloud: the cloud ("iscloud"), then its apps that are not in a gray-release group. */
    public static JSONArray getAllAppInfo() {
        JSONArray all = new JSONArray();
        for (DynamicObject cloud : QueryServiceHelper.query("bos_devportal_bizcloud", "id, number, name", null)) {
            JSONArray cloudAndApps = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("id", cloud.getString("id"));
            json.put("number", cloud.getString("number"));
            json.put("name", cloud.getString("name"));
            json.put("iscloud", true);
            cloudAndApps.add(json);
            cloudAndApps.addAll(apps(new QFilter("bizcloud", "=", cloud.get("id")).and("graygroup", "is null", null)));
            all.add(cloudAndApps);
        }
        return all;
    }

    /** The apps of a gray-release group, as a JSON array. */
    public static String getAppGroupAllAppInfo(String appGroup) {
        return apps(new QFilter("graygroup", "=", appGroup)).toJSONString();
    }

    private static JSONArray apps(QFilter filter) {
        JSONArray apps = new JSONArray();
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp",
                "id, number, name, bizcloud, isv, alluserapp, usertype", filter.toArray())) {
            JSONObject json = new JSONObject();
            json.put("id", app.getString("id"));
            json.put("number", app.getString("number"));
            json.put("name", app.getString("name"));
            json.put("cloudid", app.getString("bizcloud"));
            json.put("isv", app.getString("isv"));
            json.put("alluserapp", app.getString("alluserapp"));
            json.put("usertype", app.getString("usertype"));
            apps.add(json);
        }
        return apps;
    }
}
