// Stand-in for the Kingdee Cosmic class kd.bos.service.ServiceFactory: the platform's service objects by interface.
package kd.bos.service;

import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.service.upgrade.DeployService;
import kd.bos.service.upgrade.DeployServiceImpl;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        if (type == SystemParamService.class) {
            return (SystemParamService) SystemParamServiceHelper::loadPublicParameterFromCache;
        }
        if (type == DeployService.class) {
            return new DeployServiceImpl();
        }
        throw new IllegalStateException("No service " + type.getName());
    }
}
