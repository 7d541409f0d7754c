// Stand-in for the platform's request context (kd.bos.context.RequestContext): current user and trace id,
// set by the host (a test, the example) through set(...).
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current;
    }

    public static RequestContext set(long userId, String traceId) {
        RequestContext context = new RequestContext();
        context.currUserId = userId;
        context.traceId = traceId;
        current = context;
        return context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTraceId() {
        return traceId;
    }
}
