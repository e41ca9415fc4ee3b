/* Host stand-in: the current request's user, organisation and tenant; set by the host or a test. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;
    private long orgId = 1L;
    private String userName = "admin";
    private String tenantId = "stand-in";
    private String accountId = "1";

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    /** Sets the context of a worker thread; the stand-in has one context for all threads. */
    public static RequestContext copyAndSet(RequestContext context) {
        return CURRENT;
    }

    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.zh_CN;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
