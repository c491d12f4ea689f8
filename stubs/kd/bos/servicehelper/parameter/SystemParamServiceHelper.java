// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.parameter.SystemParamServiceHelper: system parameters.
package kd.bos.servicehelper.parameter;

public class SystemParamServiceHelper {

    public static Object loadPublicParameterFromCache(String key) {
        throw new UnsupportedOperationException("stand-in: SystemParamServiceHelper.loadPublicParameterFromCache not wired yet");
    }
}
