// Stand-in for the Kingdee Cosmic class kd.bos.mservice.sysparam.SystemParamService: system parameter micro-service.
package kd.bos.mservice.sysparam;

public interface SystemParamService {

    Object loadPublicParameterFromCache(String key);
}
