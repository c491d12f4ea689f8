// Stand-in for the Kingdee Cosmic class kd.bos.servicehelper.user.UserServiceHelper: user services.
package kd.bos.servicehelper.user;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        throw new UnsupportedOperationException("stand-in: UserServiceHelper.getCurrentUserId not wired yet");
    }
}
