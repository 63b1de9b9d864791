/*
 * Holds a pending request in a transient field. reset replaces it with Requests.COMPLETED when the
 * field is null or refers to this object, and otherwise calls util.Checks.notNull and then throws.
 */
package app.net;

public abstract class PendingRequest extends RequestBase {

    /**
     * 处于等待的请求
     */
    public transient request.Request<Object> pending;

    @Override
    public final void reset() {
        if (pending != null && pending != this) {
            util.Checks.notNull(null);
            throw null;
        }
        pending = Requests.COMPLETED;
    }

    // Construction always fails.
    public PendingRequest() {
        throw null;
    }

    @Override
    public final request.Callback getCallback() {
        util.Checks.notNull(null);
        return null;
    }
}
