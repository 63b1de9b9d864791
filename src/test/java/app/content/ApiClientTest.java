/*
 * Calls ApiClient's static request methods directly while no server is reachable, and checks where
 * their replies, forms and link states go. setUp clears the shared state and logs in user 5 before
 * each test. The assertions read forms.get(0) as the fields of the first request sent. The network
 * test feeds link states into one list from two sources: isNetworkConnected's callback and a
 * started LinkMonitor.Reporter driven by the main looper.
 */
package app.content;

import static app.content.CoreTestSupport.forms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import network.LinkMonitor;
import prefs.AppPrefs;

/** Requests with handlers of their own (video lookup, block, report), the feedback e-mail and the network check. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        CoreTestSupport.logIn(5);
    }

    @Test
    public void lookupBlockAndReportRepliesGoToTheirHandlersOnTheMainThread() throws Exception {
        ArrayList<String> replies = new ArrayList<>();
        ApiClient.ResponseHandler handler = (response, id) -> {
            // Each entry records the request id, the response and whether it arrived on the main
            // thread.
            replies.add(id + ":" + response + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            return "OK";
        };
        assertTrue(ApiClient.postRequest(101, handler, "video", "id", "77"));
        assertEquals("77", forms.get(0).get("id"));
        assertTrue(ApiClient.sendWithUserInfo(102, "blockVideo", null, handler, "vid", "77"));
        assertTrue(ApiClient.reportVideo(277, 77, null, handler));

        // No server is reachable: each handler gets null for its request.
        assertTrue(CoreTestSupport.waitFor(() -> replies.size() == 3));
        // The three replies can arrive in any order; sorting the strings orders them by their id
        // prefix.
        replies.sort(null);
        assertEquals(Arrays.asList("101:null:true", "102:null:true", "277:null:true"), replies);
    }

    @Test
    public void theFeedbackMailIsSentToTheConfiguredAddress() {
        AppPrefs.userPrefs().edit().putString("user_email", "u@x.org").commit();
        AppPrefs.getRemoteConfig().edit().putString("target_email_address_for_tech_issues", "tech@x.org").commit();
        // The review's newline is dropped in the body ("Niceapp") and the name is trimmed.
        assertTrue(ApiClient.sendFeedbackEmail(RuntimeEnvironment.getApplication(), true, 4, "Nice\napp", " Dan ", "not-mail", "rated"));

        HashMap<String, String> form = forms.get(0);
        // The form's empty key carries the target address taken from the remote config.
        assertEquals("tech@x.org", form.get(""));
        assertEquals("u@x.org", form.get("replyToAddr"));
        assertEquals("Dan", form.get("replyToName"));
        assertTrue(form.get("subject").startsWith("GlatTube Android App [r2.0.2]: User Review"));
        assertTrue(form.get("body").contains("<b>User ID:</b> 5"));
        assertTrue(form.get("body").contains("<b>Rating:</b> 4 stars<br><b>Review:</b><blockquote>Niceapp</blockquote>"));
    }

    @Test
    public void theNetworkIsCheckedAndTheLinkStateReported() throws Exception {
        ArrayList<Integer> states = new ArrayList<>();
        // The callback gets 0 because the server cannot be reached.
        assertTrue(ApiClient.isNetworkConnected(states::add));
        // The (hidden) server cannot be reached:
        assertTrue(CoreTestSupport.waitFor(() -> states.size() == 1));
        assertEquals(0, (int) states.get(0));

        LinkMonitor.Reporter reporter = new LinkMonitor.Reporter(null, states::add);
        reporter.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Within 20 seconds of looper time the reporter adds two entries of 1 after the earlier 0.
        assertEquals(Arrays.asList(0, 1, 1), states);

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkConnected returns false and the running reporter adds a
        // 0.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(ApiClient.isNetworkConnected(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Arrays.asList(0, 1, 1, 0), states);
        // Stopping the reporter keeps its looper work from outliving the test.
        reporter.stop();
    }
}
