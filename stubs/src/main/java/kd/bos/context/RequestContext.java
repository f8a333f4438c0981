/* Stand-in for the host platform: the request context - one for the whole process, holding the current user. */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private volatile long currUserId = 1L;
    private final String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return CONTEXT;
    }

    public static RequestContext getOrCreate() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** stand-in：设置当前用户 */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTraceId() {
        return traceId;
    }
}
