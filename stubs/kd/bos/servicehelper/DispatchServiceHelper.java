// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.DispatchServiceHelper: calls a remote service, here the stand-in class kd.bos.standin.service.<service>.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {

    /**
     * The cloud and app arguments are ignored, as app is in invokeBOSService, so only the service
     * name picks the class.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return call(service, method, args);
    }

    public static Object invokeBOSService(String app, String service, String method, Object... args) {
        return call(service, method, args);
    }

    private static Object call(String service, String method, Object[] args) {
        try {
            for (Method candidate : Class.forName("kd.bos.standin.service." + service).getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(null, args);
                }
            }
            throw new IllegalStateException("Service " + service + " has no method " + method);
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new IllegalStateException("No service " + service, e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        }
    }
}
