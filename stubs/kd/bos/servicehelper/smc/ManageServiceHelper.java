// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.smc.ManageServiceHelper: system management services.
package kd.bos.servicehelper.smc;

import java.util.Set;

public class ManageServiceHelper {

    public static Set<String> getDisabledAppIds() {
        throw new UnsupportedOperationException("stand-in: ManageServiceHelper.getDisabledAppIds not wired yet");
    }
}
