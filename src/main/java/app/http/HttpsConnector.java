package app.http;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import logging.Logger;

/**
 * A wrapper for https-requests.
 */
public final class HttpsConnector extends HttpConnector {

    @Override
    public final synchronized HttpURLConnection openConnection(String url, String method) {

        // Open new connection for given request.
        HttpsURLConnection conn = (HttpsURLConnection) super.openConnection(url, method);
        if (conn == null) {
            return null;
        }

        // Try to setup the factory, and return the result.
        try {

            // Setup the ssl-context.
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform's default managers, so
            // ordinary certificate checks still apply.
            sslcontext.init(null, null, new SecureRandom());

            // set the factory in the connection.
            SSLSocketFactory factory = sslcontext.getSocketFactory();
            conn.setSSLSocketFactory(factory);

        } catch (Exception e) {
            Logger.log("c", "setupConnection: " + "Failed, due to: " + e.toString());
            e.printStackTrace();
            // A failed TLS setup returns null, and execute then reports the request as failed.
            conn = null;
        }

        return conn;
    }

    public HttpsConnector(Config config) { super(config); }
}
