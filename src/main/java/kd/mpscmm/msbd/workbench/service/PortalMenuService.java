package kd.mpscmm.msbd.workbench.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.AppMenuInfo;
import kd.bos.form.IPageCache;

// PLACEHOLDER (issue 5 replaces it)
public class PortalMenuService {

    public PortalMenuService(IPageCache pageCache) {
    }

    public List<AppMenuInfo> getQingMenuArray(String appId) {
        throw new UnsupportedOperationException();
    }

    public void addCurrentUseApp(String appId) {
        throw new UnsupportedOperationException();
    }

    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(long userId, Set<String> bizAppIds) {
        throw new UnsupportedOperationException();
    }

    public List<AppMenuInfo> getHasPermMenuByAppId(long userId, String appId, boolean flag) {
        throw new UnsupportedOperationException();
    }
}
