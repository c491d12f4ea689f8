// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.DispatchServiceHelper: remote service dispatch.
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        throw new UnsupportedOperationException("stand-in: DispatchServiceHelper.invokeBizService not wired yet");
    }

    public static Object invokeBOSService(String app, String service, String method, Object... args) {
        throw new UnsupportedOperationException("stand-in: DispatchServiceHelper.invokeBOSService not wired yet");
    }
}
