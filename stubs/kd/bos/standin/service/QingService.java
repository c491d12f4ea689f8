// Stand-in for the Kingdee Cosmic class kd.bos.standin.service.QingService: the remote service qing/QingService, which switches the Qing analysis objects a homepage card's config names between their ids (this tenant) and their paths (portable).
package kd.bos.standin.service;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.Host;

public class QingService {
    private static final Map<String, String> PATHS = new HashMap<>();
    private static final Map<String, String> IDS = new HashMap<>();

    static {
        Host.onReset(() -> {
            PATHS.clear();
            IDS.clear();
        });
    }

    /** A Qing analysis object of this tenant (the engine's setting). */
    public static void addObject(String id, String path) {
        PATHS.put(id, path);
        IDS.put(path, id);
    }

    public static String switchHomepageCardIdToPath(String config) {
        return JSON.toJSONString(replace(JSON.parse(config), PATHS));
    }

    public static String switchHomepageCardPathToId(String config) {
        return JSON.toJSONString(replace(JSON.parse(config), IDS));
    }

    private static Object replace(Object value, Map<String, String> map) {
        if (value instanceof JSONObject) {
            ((JSONObject) value).replaceAll((key, v) -> replace(v, map));
        } else if (value instanceof JSONArray) {
            ((JSONArray) value).replaceAll(v -> replace(v, map));
        }
        return map.containsKey(value) ? map.get(value) : value;
    }
}
