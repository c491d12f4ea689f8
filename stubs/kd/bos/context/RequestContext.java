// Stand-in for the Kingdee Cosmic class kd.bos.context.RequestContext: who is working; set by whoever drives the run.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId = 1L;
    private String userType = "1";

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public String getUserType() {
        return userType;
    }

    public void setUser(long userId, String userType) {
        this.userId = userId;
        this.userType = userType;
    }
}
