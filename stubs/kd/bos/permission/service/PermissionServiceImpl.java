// Stand-in for the Kingdee Cosmic class kd.bos.permission.service.PermissionServiceImpl: permission service.
package kd.bos.permission.service;

import java.util.Set;

public class PermissionServiceImpl {

    public Set<String> getAppBlackSet(Long userId) {
        throw new UnsupportedOperationException("stand-in: PermissionServiceImpl.getAppBlackSet not wired yet");
    }
}
