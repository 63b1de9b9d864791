/*
 * onResult turns the request's outcome into a link state for the listener: any non-null reply
 * gives 1 and null gives 0.
 */
package content;

import app.http.BaseRequest;
import app.http.HttpConnector;
import network.LinkMonitor;

/** A GET request that reports whether the server answered (1) or not (0). */
public final class RequestTask extends BaseRequest {

    public final LinkMonitor.Reporter.LinkStateListener listener;

    public RequestTask(String url, HttpConnector.Config config, LinkMonitor.Reporter.LinkStateListener listener) {

        super(url, 1, config);
        this.listener = listener;
    }

    @Override
    public void onResult(String result) {

        listener.onLinkStateChanged(result != null ? 1 : 0);
    }

    @Override
    public void onError(Exception e) {

        // Errors go through onResult with null, so the listener hears 0 rather than nothing.
        onResult(null);
    }
}
