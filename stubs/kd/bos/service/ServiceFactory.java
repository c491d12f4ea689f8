// Stand-in for the Kingdee Cosmic class kd.bos.service.ServiceFactory: platform service lookup.
package kd.bos.service;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        throw new UnsupportedOperationException("stand-in: ServiceFactory.getService not wired yet");
    }
}
