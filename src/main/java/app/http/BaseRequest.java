/*
 * Runs one HTTP or HTTPS request as a background task and returns the response text, or null.
 * executeRequest checks that the url is non-empty and that exactly one parameter map was passed.
 * It then picks an HttpsConnector for https URLs and an HttpConnector for everything else, and
 * hands it the user and password. Finally it encodes the non-null parameters as a query string and
 * runs the connector. The encoding, user and password fields are read at execution time, so they
 * must be set before the task runs.
 */
package app.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import common.RequestMethods;
import task.BackgroundTask;

/**
 * A wrapper for http-request, using {@link HttpConnector as connector}.
 */
public class BaseRequest extends BackgroundTask<HashMap<String, String>, Float, String> {

    public static final String TAG = BaseRequest.class.getSimpleName();

    public String url;
    public int method;
    public HttpConnector.Config config;
    public HttpConnector connector;

    /**
     * When null, executeRequest uses UTF-8, and the connector uses that charset both to write the
     * body and to read the reply.
     */
    public String encoding;

    /**
     * The user and password are copied into the connector on every run, and it adds a Basic
     * authorization header only when both are non-null.
     */
    public String user;

    public String password;

    /**
     * Construct a new, simple http-request.
     *
     * @param url the url of the request
     */
    public BaseRequest(String url, int method, HttpConnector.Config config) {

        // The connector stays null until executeRequest creates one.
        this.url = url;
        this.method = method;
        this.config = config;

        encoding = null;
        user = null;
        password = null;

    }

    @Override
    public void onError(Exception e) {}

    @Override
    @SafeVarargs
    public final String executeRequest(HashMap<String, String>... request) {

        // Just as precondition check: is it valid?
        if (url == null || url.length() == 0) {
            // A null result also comes back when the connector fails, so callers cannot tell the
            // two cases apart.
            return null;
        }

        // Check for illegal setups. By now only requests supporting exactly one single
        // set of parameter are allowed.
        if (request.length != 1) {
            return null;
        }

        // Find matching connector to setup the request.
        Uri uri = Uri.parse(url);
        // This starting value is kept only if Uri.parse returns null, and it then falls through to
        // the plain HttpConnector.
        int connectorScheme = 1;

        /*
         * Lookup check scheme, to provide correct connector for the request.
         * Note: a missing scheme is mapped to 2.
         */
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                connectorScheme = 2;
            } else {
                // Lowercasing lets "HTTPS" still map to 8.
                scheme = scheme.trim().toLowerCase();
                switch (scheme) {
                    case "android.resource":
                        connectorScheme = 3;
                        break;
                    case "file":
                        connectorScheme = 5;
                        break;
                    case "content":
                        connectorScheme = 6;
                        break;
                    case "asset":
                        connectorScheme = 4;
                        break;
                    case "market":
                        connectorScheme = 15;
                        break;
                    case "android":
                        connectorScheme = 14;
                        break;
                    case "ftp":
                        connectorScheme = 9;
                        break;
                    case "http":
                        connectorScheme = 7;
                        break;
                    case "https":
                        connectorScheme = 8;
                        break;
                    case "telnet":
                        connectorScheme = 13;
                        break;
                    case "tftp":
                        connectorScheme = 10;
                        break;
                    case "imap":
                        connectorScheme = 12;
                        break;
                    case "smtp":
                        connectorScheme = 11;
                        break;
                    default:
                        connectorScheme = 16;
                        break;
                }
            }
        }

        // Create the connector for the request.
        switch (connectorScheme) {
            // Only value 8 changes the outcome here; unknown schemes (16) and a missing scheme (2)
            // both get a plain HttpConnector.
            case 8: // https
                connector = new HttpsConnector(config);
                break;
            default:
                connector = new HttpConnector(config);
                break;
        }
        connector.setup(user, password);

        HttpConnector target = connector;
        HashMap<String, String> params = request[0];
        // The same charset is used for the request body and for reading the response.
        String charset = (encoding == null) ? "UTF-8" : encoding;

        // Return the result of the request.
        synchronized (target) {
            // Encode the parameters as query string.
            String data;
            // With null params no body is written, because sendData returns 0 without touching the
            // connection.
            if (params == null) {
                data = null;
            } else {
                Uri.Builder builder = new Uri.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with null values are dropped, so {a:"1", b:null} encodes as "a=1".
                    // The order follows HashMap iteration, not insertion.
                    if (entry.getValue() != null)
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                data = builder.build().getEncodedQuery();
            }
            // The integer method is turned into a name by RequestMethods.nameOf before it reaches
            // openConnection.
            return target.execute(
                    url,
                    RequestMethods.nameOf(method),
                    data,
                    charset
            );
        }
    }

    @Override
    public void onResult(String result) { }

    /**
     * Only clears the field; the next executeRequest builds a fresh connector anyway.
     */
    @Override
    public void reset() { connector = null; }
}
