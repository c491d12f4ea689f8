// Stand-in for the Kingdee Cosmic class kd.bos.metadata.dao.MetadataDao: metadata data access; the portal app cache is the stored apps.
package kd.bos.metadata.dao;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class MetadataDao {

    public static String getAllPortalAppCache() {
        return BizAppServiceHelp.getAllAppInfo().toJSONString();
    }
}
