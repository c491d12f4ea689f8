// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.license.LicenseServiceHelper: licence service that licenses nothing.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.Set;

public class LicenseServiceHelper {

    public static Set<String> getAvailableApps() {
        // This stub always gives an empty set, unlike the platform, which gives the app ids the
        // tenant's licence covers.
        return Collections.emptySet();
    }

    public static String getPubTenantType() {
        return "false";
    }
}
