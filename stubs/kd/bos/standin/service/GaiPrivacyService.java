// Stand-in for the Kingdee Cosmic class kd.bos.standin.service.GaiPrivacyService: the remote service ai/gai GaiPrivacyService, whether the tenant and the current user signed the GPT service agreement.
package kd.bos.standin.service;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.standin.Host;

public class GaiPrivacyService {
    private static final Set<Long> USERS = new HashSet<>();
    private static boolean tenantAgree;

    static {
        Host.onReset(() -> {
            USERS.clear();
            tenantAgree = false;
        });
    }

    /** The tenant signs the agreement (the engine's setting). */
    public static void signTenant() {
        tenantAgree = true;
    }

    /** A user signs the agreement (the engine's setting). */
    public static void signUser(long userId) {
        USERS.add(userId);
    }

    public static boolean isTenantAgree() {
        return tenantAgree;
    }

    public static boolean isUserAgree() {
        return USERS.contains(RequestContext.get().getCurrUserId());
    }
}
