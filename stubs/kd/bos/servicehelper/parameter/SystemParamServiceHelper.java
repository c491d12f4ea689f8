// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.parameter.SystemParamServiceHelper: public system parameters.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.Host;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMS = new HashMap<>();

    static {
        Host.onReset(PARAMS::clear);
    }

    /** Sets a public parameter (the engine's setting). */
    public static void setPublicParameter(String key, Object value) {
        PARAMS.put(key, value);
    }

    public static Object loadPublicParameterFromCache(String key) {
        return PARAMS.get(key);
    }
}
