package app.content;

import java.util.HashMap;

import app.http.BaseRequest;
import app.http.HttpConnector;

/** A server request of a given ID, whose reply (or null on failure) goes to its response handler. */
public final class ApiRequestTask extends BaseRequest {

    public final int requestId;
    public final ApiClient.ResponseHandler handler;

    /**
     * handler must not be null, since onResult() calls it without a check.
     */
    public ApiRequestTask(String url, int method, HttpConnector.Config config, int requestId, ApiClient.ResponseHandler handler) {

        super(url, method, config);
        this.requestId = requestId;
        this.handler = handler;
    }

    /** Marks the request ID as ongoing while the request runs. */
    @Override
    public boolean execute(HashMap<String, String>... request) {

        ApiClient.setRequestActive(requestId, true, this);
        return super.execute(request);
    }

    @Override
    public void onResult(String result) {

        // The request is marked inactive before the handler runs.
        ApiClient.setRequestActive(requestId, false, this);
        handler.handle(result, requestId);
    }

    @Override
    public void onError(Exception e) {

        // A failure reaches the handler as a null response, after the same clearing of the ongoing
        // mark.
        onResult(null);
    }
}
