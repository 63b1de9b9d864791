/*
 * Runs a JDK HttpServer on a free loopback port that answers /api with status 200 and /fail with
 * status 500. Each request's method, raw query and body go into seen. The handler records each
 * reply as id, response and whether it ran on the main looper. Tests send through ApiClient and
 * RequestTask, then poll with CoreTestSupport.waitFor until the expected number of replies or
 * states arrive. setUp resets the shared client state before each test, so request slots and flags
 * from one test do not leak into the next.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.content.ApiClient;
import app.content.CoreTestSupport;
import content.RequestTask;

/** The HTTP path (ApiClient -> ApiRequestTask -> BaseRequest -> HttpConnector -> handler) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private HttpServer server;
    private String base;
    /**
     * seen is filled on the server's own threads, which is why answer locks it.
     */
    private final ArrayList<String> seen = new ArrayList<>();
    private final ArrayList<String> replies = new ArrayList<>();

    /**
     * A reply to request 2 with a body of {"ok":1} on the main thread is stored as
     * "2:{"ok":1}...:true", and "OK" is returned to the client.
     */
    private final ApiClient.ResponseHandler handler = (response, id) -> {
        replies.add(id + ":" + response + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        return "OK";
    };

    @Before
    public void setUp() throws IOException {
        CoreTestSupport.reset();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> answer(exchange, 200));
        server.createContext("/fail", exchange -> answer(exchange, 500));
        server.start();
        // The URL base is built from the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, int status) throws IOException {
        // The whole body is read before replying, so seen holds the form fields the client sent.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (seen) {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
        }
        byte[] reply = "{\"ok\":1}\nline 2".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    @Test
    public void theReplyReachesTheHandlerOnTheMainThreadAndNullValuesAreNotSent() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("subject", "Hi");
        // A null value is expected to be left out of the body: seen shows only subject=Hi.
        form.put("replyToName", null);
        // The trailing arguments become the query: uid=5 and q=a+b, with the space form-encoded as
        // a plus. The pair with an empty name and a null value does not appear.
        assertTrue(ApiClient.sendRequest(2, base + "/api", form, handler, "uid", 5, "", null, "q", "a b"));
        // Slot 2 stays marked as in flight, so a second request with the same id is refused until
        // the first reply is handled.
        assertTrue(ApiClient.ongoingRequests[2]);
        assertFalse(ApiClient.sendRequest(2, base + "/api", null, handler));

        assertTrue(CoreTestSupport.waitFor(() -> replies.size() == 1));
        assertEquals("2:{\"ok\":1}\nline 2\n:true", replies.get(0));
        // The slot is cleared once the reply has reached the handler.
        assertFalse(ApiClient.ongoingRequests[2]);
        assertEquals(Arrays.asList("POST uid=5&q=a+b subject=Hi"), seen);
    }

    @Test
    public void aFailedRequestGivesNull() throws Exception {
        ApiClient.sendRequest(3, base + "/fail", null, handler);
        // Nothing listens on port 1, so the connection itself fails. The 500 from /fail and the
        // refused connection both reach the handler as null, still on the main thread.
        ApiClient.sendRequest(4, "http://127.0.0.1:1/api", null, handler);
        assertTrue(CoreTestSupport.waitFor(() -> replies.size() == 2));
        // The two requests finish in either order, so the replies are sorted before comparing.
        replies.sort(null);
        assertEquals(Arrays.asList("3:null:true", "4:null:true"), replies);

        // The reachability probe reports whether the server answered:
        ArrayList<Integer> states = new ArrayList<>();
        // The probe reports 1 for the 200 from /api and 0 for the 500 from /fail.
        new RequestTask(base + "/api", ApiClient.defaultOptions, states::add).execute(new HashMap[] {ApiClient.emptyParams});
        assertTrue(CoreTestSupport.waitFor(() -> states.size() == 1));
        new RequestTask(base + "/fail", ApiClient.defaultOptions, states::add).execute(new HashMap[] {ApiClient.emptyParams});
        assertTrue(CoreTestSupport.waitFor(() -> states.size() == 2));
        assertEquals(Arrays.asList(1, 0), states);

        // A GET sends no output, which Android's stack would turn into a POST; credentials make a valid header:
        assertFalse(new HttpConnector().openConnection(base + "/api", "GET").getDoOutput());
        RequestTask probe = new RequestTask(base + "/api", ApiClient.defaultOptions, states::add);
        // With a user and password set, the probe still reports 1, so the credentials produce a
        // header the server accepts.
        probe.user = "dan";
        probe.password = "pw";
        probe.execute(new HashMap[] {ApiClient.emptyParams});
        assertTrue(CoreTestSupport.waitFor(() -> states.size() == 3));
        assertEquals(1, (int) states.get(2));
    }
}
