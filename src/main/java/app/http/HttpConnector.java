package app.http;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import logging.Logger;

/**
 * A wrapper for http-requests.
 */
public class HttpConnector {

    public static final String TAG = HttpConnector.class.getSimpleName();

    public static Config defaultConfig = new Config();

    /**
     * Configuration object for the connector.
     */
    public static final class Config {

        public int timeout;

        /**
         * Every connection gets a 10000 ms connect timeout from this constructor, whatever value
         * is passed in.
         */
        public Config(int timeout) {
            // The given value is not used; the timeout is fixed to 10s.
            this.timeout = 10 * 1000;
        }

        public Config() {
            this.timeout = 15 * 1000; // Default timeout: 15s.
        }

    }

    /**
     * Any failure, including a non-200 status, comes back as null, so an error and an empty reply
     * differ only in that a successful reply is never null.
     */
    public final synchronized String execute(String url, String method, String data, String encoding) {

        try {
            // Open connection and return in case of error.
            HttpURLConnection conn = openConnection(url, method);
            if (conn == null) {
                return null;
            }

            // Send the data, return if the function was not successful.
            int length = sendData(conn, data, encoding);
            if (length < 0) {
                return null;
            }

            // Return the response
            return readResponse(conn, encoding);

        } catch (Exception e) {
            Logger.log(TAG, "Request (" + method + "): " + "Failed, due to: " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each line gets a trailing newline, so a two-line body "a\r\nb" comes back as "a\nb\n".
     */
    public final synchronized String readResponse(HttpURLConnection conn, String encoding) {
        try {

            // Check for correct reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            // Read from input stream.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), encoding)
            );

            // Create the response string.
            String tmp;
            StringBuilder sb = new StringBuilder();
            while((tmp = br.readLine()) != null) {
                sb.append(tmp).append("\n");
            }
            // Closing the reader frees the connection for the next request.
            br.close();

            // Done.
            return sb.toString();

        } catch (Exception e) {
            Logger.log(TAG, "readServerResponse: " + "Failed, due to: " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the body size in bytes, 0 when there is no body, and -1 on failure, which execute
     * treats as an aborted request.
     */
    public final synchronized int sendData(HttpURLConnection conn, String data, String encoding) {

        /*
         * Send data, if any.
         */
        if (data != null) {

            try {
                // Get data to send.
                byte[] tmpData = data.getBytes();
                int tmpLength = tmpData.length;

                // Set size of data.
                conn.setFixedLengthStreamingMode(tmpLength);

                // Get the outputstream.
                OutputStream os = conn.getOutputStream();
                BufferedWriter wr = new BufferedWriter(
                        new OutputStreamWriter(os, encoding)
                );

                // Send data.
                wr.write(data);

                // Flush and close communication.
                wr.flush();
                wr.close();
                os.close();

                return tmpLength;

            } catch (Exception e) {
                Logger.log(TAG, "sendData: " + "Failed, due to: " + e.toString());
                e.printStackTrace();
                return -1;
            }
        }

        return 0;
    }

    public String user = null;
    public String password = null;

    public synchronized void setup(String user, String password) {
        // Store the login data.
        this.user = user;
        this.password = password;
    }

    /**
     * Create new connection. Note: this is a blocking function and should not be run in
     * synchronization with GUI!
     *
     * @param url request as URL.
     * @param method    POST/GET
     *
     * @return the connection or 'null'. Note: don't care about
     * closing of connection.
     */
    public synchronized HttpURLConnection openConnection(String url, String method) {

        /**
         * Create new connection to the server.
         */
        HttpURLConnection conn = null;
        try {
            // Create connection and setup properties.
            conn = (HttpURLConnection)new URL(url).openConnection();
            // The connect timeout comes from the config, 15000 ms by default, while the read
            // timeout is always 15000 ms.
            conn.setConnectTimeout(config.timeout);
            conn.setReadTimeout(15 * 1000); // 15s
            conn.setRequestMethod(method);
            // Output is enabled for methods other than GET, since HTTP stacks turn a GET with
            // output into a POST.
            conn.setDoOutput(!"GET".equals(method));
            conn.setDoInput(true);

            // Setup of user data iff credentials have been set.
            if (user != null && password != null) {
                // Create authentication.
                String auth_str = user + ":"+ password;
                // NO_WRAP keeps line breaks out of the header value.
                String auth_val = "Basic " + Base64.encodeToString(
                        auth_str.getBytes(),
                        Base64.NO_WRAP
                );

                // Set the authentication in the header.
                conn.setRequestProperty("Authorization", auth_val);
            }

        } catch (Exception e) {
            Logger.log(TAG, "setupConnection: " + "Failed, due to: " + e.toString());
            e.printStackTrace();
            return null;
        }

        return conn;

    }

    public Config config;

    public HttpConnector() {
        /* Initialization with default configuration. */
        setup(null, null);
        this.config = defaultConfig;
    }

    /**
     * Create a new connector with the given configuration.
     *
     * @param config the configuration
     */
    public HttpConnector(Config config) {

        // Initialization with default configuration, where necessary.
        setup(null, null);
        // A null config falls back to the shared defaultConfig, so changes to that object affect
        // every such connector.
        this.config = (config == null) ? defaultConfig : config;
    }
}
