// Stand-in for the Kingdee Cosmic class kd.bos.service.ServiceFactory: the platform's service objects by interface.
package kd.bos.service;

import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        if (type == SystemParamService.class) {
            return (SystemParamService) SystemParamServiceHelper::loadPublicParameterFromCache;
        }
        throw new IllegalStateException("No service " + type.getName());
    }
}
