/*
 * Tests how server messages are polled and applied. One test schedules polling, moves the main
 * looper's clock to check when the first request is sent and what its form holds, feeds a reply to
 * the default handler as request 6, and checks that the next poll reports the new ids. The other
 * test feeds replies straight to the default handler to cover each message type, the skipping of
 * ids already seen for each casting, and a user dialog that waits until an activity is in front.
 */
package app.content;

import static app.content.CoreTestSupport.forms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.dialogs.UserMessageDialog;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.Activities.ForegroundActivity;

/** Server messages: polled every 180 s (request 6); their three types; ids already seen are skipped. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageHandlerTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        // The three last-seen ids are static and would carry over from an earlier test, so each
        // test starts them at -1.
        ServerMessageHandler.lastBcastMsgId = ServerMessageHandler.lastMcastMsgId = ServerMessageHandler.lastUcastMsgId = -1;
    }

    private static String message(String casting, int id, String type, String content) throws Exception {
        return new JSONObject().put("casting", casting).put("id", id).put("type", type).put("content", content).toString();
    }

    private static String expiry(String casting, int id, String date) throws Exception {
        return message(casting, id, "AppExpiryDate", "{\"app_expiry_date\":\"" + date + "\"}");
    }

    private static String expiryDate() {
        return AppPrefs.appData().getString("CurrentVersionExpiryDate", null);
    }

    @Test
    public void messagesArePolledEvery180sAndApplied() throws Exception {
        CoreTestSupport.logIn(4);
        // The first fetch comes after 15 s: at 14 s nothing is running, and one more second sends
        // the signed form.
        ServerMessageHandler.scheduleFetch(180, 15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(ApiClient.pendingTasks[6]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4", forms.get(0).get("uid"));
        // Nothing has been seen yet, so the form's data still reports the last broadcast id as -1.
        assertTrue(forms.get(0).get("data").contains("\"last_bcast_msg_id\": -1"));

        // Sent without a handler of its own, the reply goes to the default one (none came, with no server):
        assertTrue(CoreTestSupport.waitFor(() -> !ApiClient.ongoingRequests[6]));
        // Broadcast 5 writes the expiry date into the app data, and multicast 2 writes a string
        // into the remote-config prefs under the key it names; id 5 is then kept as the last
        // broadcast id in the message prefs.
        ApiClient.defaultHandler.handle("[" + expiry("Broadcast", 5, "01/Jan/2020") + ","
                + message("Multicast", 2, "PreferenceValue", "{\"prefs_file\":\"AppInternalDataPrefs\","
                + "\"key\":\"target_email_address_for_tech_issues\",\"value\":\"t@x.org\",\"value_type\":\"string\"}") + "]", 6);
        assertEquals("01/Jan/2020", expiryDate());
        assertEquals("t@x.org", AppPrefs.getRemoteConfig().getString("target_email_address_for_tech_issues", null));
        assertEquals(5, AppPrefs.messagePrefs().getInt("last_bcast_msg_id", -1));

        // After 180 more seconds a second poll is signed, and its data now reports broadcast 5 and
        // multicast 2 from the handled reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(2, forms.size());
        assertTrue(forms.get(1).get("data").contains("\"last_bcast_msg_id\": 5, \"last_mcast_msg_id\": 2"));
    }

    @Test
    public void messagesAreAppliedByTypeAndSeenIdsAreSkipped() throws Exception {
        ApiClient.defaultHandler.handle("[" + expiry("Broadcast", 5, "01/Jan/2020") + "]", 6);
        // Broadcast ids 5 and 4 are not above the last one seen, 5, so both are skipped and the
        // date stays "01/Jan/2020".
        ApiClient.defaultHandler.handle("[" + expiry("Broadcast", 5, "02/Jan/2020") + ","
                + expiry("Broadcast", 4, "03/Jan/2020") + "]", 6);
        assertEquals("01/Jan/2020", expiryDate());
        // Another casting counts its own ids, and id 0 is always applied:
        ApiClient.defaultHandler.handle("[" + expiry("Unicast", 4, "04/Jan/2020") + "]", 6);
        assertEquals("04/Jan/2020", expiryDate());
        ApiClient.defaultHandler.handle("[" + expiry("Broadcast", 0, "05/Jan/2020") + "]", 6);
        assertEquals("05/Jan/2020", expiryDate());
        // A message without content, or of an unknown type, changes nothing:
        ApiClient.defaultHandler.handle("[{\"casting\":\"Broadcast\",\"id\":9,\"type\":\"AppExpiryDate\"},"
                + message("Broadcast", 10, "Other", "{\"app_expiry_date\":\"06/Jan/2020\"}") + "]", 6);
        assertEquals("05/Jan/2020", expiryDate());

        // A user dialog waits while no activity is in front, then shows on the newest one, once:
        ForegroundActivity.currentActivity = null;
        // The dialog arrives as unicast id 8.
        String dialog = message("Unicast", 8, "UserDialog", "{\"title\":\"Hello\",\"body\":\"News\",\"button_text\":\"OK\"}");
        ApiClient.defaultHandler.handle("[" + dialog + "]", 6);
        // With no activity in front, the dialog's id is not recorded and lastUcastMsgId stays 4,
        // so the same message is handled again when it comes back.
        assertEquals(4, ServerMessageHandler.lastUcastMsgId);
        // Two activities are set up and the older one is destroyed, so the dialog must appear on
        // the newer one, the one still in front.
        ActivityController<ForegroundActivity> older = Robolectric.buildActivity(ForegroundActivity.class).setup();
        Robolectric.buildActivity(ForegroundActivity.class).setup();
        older.pause().stop().destroy();
        ApiClient.defaultHandler.handle("[" + dialog + "]", 6);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof UserMessageDialog && shown.isShowing());
        assertEquals("Hello", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The third delivery finds id 8 already seen, so no new dialog is made and the latest
        // dialog is still the one shown.
        ApiClient.defaultHandler.handle("[" + dialog + "]", 6);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
