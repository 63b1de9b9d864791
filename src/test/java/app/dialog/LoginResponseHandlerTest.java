/*
 * Tests how LoginResponseHandler turns log-in and sign-up replies into return codes, stored
 * logins, dialogs and callback calls. Each test gets a fresh RegisterActivity_GSI after
 * MainTestSupport.reset(). The logIn and signUp helpers pass fixed form values to the handler
 * together with a callback. That callback counts its calls in completed, so tests can check
 * whether a reply finished the flow. Error replies are built by error(code), and the resulting
 * dialog text is checked with dialogShows.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tube.glat.MainTestSupport.dialogShows;
import static tube.glat.MainTestSupport.idle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.content.UserSettings;
import app.dialogs.EmailLoginDialog;
import garvaRio.GlatTube.R;
import tube.glat.Activities.RegisterActivity_GSI;
import tube.glat.MainTestSupport;

/** The reply codes of the log-in and sign-up requests, and the dialogs they lead to. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseHandlerTest {

    private RegisterActivity_GSI activity;
    /**
     * JUnit makes a new instance for each test, so this count starts at 0 in every test.
     */
    private int completed;
    private final LoginResponseHandler.ResultCallback callback = () -> completed++;

    @Before
    public void setUp() {
        MainTestSupport.reset();
        activity = Robolectric.buildActivity(RegisterActivity_GSI.class).setup().get();
    }

    private static String error(int code) {
        // Builds an error reply. For example, error(3) carries code 3, message "m3" and
        // internalErrNo 1062, which signUpReplyCodes then looks for in the dialog.
        return "{\"status\":\"error\",\"code\":" + code + ",\"message\":\"m" + code + "\",\"uid\":3,\"internalErrNo\":1062}";
    }

    private int logIn(String reply, boolean silent) {
        // Returns the handler's code unchanged, so tests compare it directly with the expected
        // result.
        return LoginResponseHandler.processLogInResponse(activity, reply, "dan@example.com", "pw", null, silent, callback);
    }

    private void signUp(String reply) {
        LoginResponseHandler.processSignInResponse(activity, reply, true, "Dan", "Cohen", "dan@example.com", "pw", null, callback);
    }

    /**
     * Clicks a button of the newest AlertDialog, then runs the looper so that the click's
     * listeners finish before the next assertion.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void logInReplyCodes() {
        // A null reply gives -1, non-JSON text gives -2, and an "existing" user without names
        // gives 1000 with no login stored.
        assertEquals(-1, logIn(null, false));
        assertEquals(-2, logIn("<html>busy</html>", false));
        assertEquals(1000, logIn("{\"status\":\"existing\",\"user\":{\"id\":4,\"gender\":\"\"}}", false));
        assertFalse(UserSettings.isLoggedIn());

        // The codes and expected texts are paired by index.
        int[] codes = {12, 17, 18, 19, 20};
        String[] texts = {"שגיאת מערכת מס': 12", "dan@example.com אינו רשום במערכת", activity.getString(R.string.google_id_mismatch),
                activity.getString(R.string.account_not_google), activity.getString(R.string.password_incorrect)};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], logIn(error(codes[i]), false));
            assertTrue(dialogShows(texts[i]));
            // Dismissed so that each round starts with no open dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // In silent mode the code is still returned, but no dialog is shown; this is checked by
        // the newest dialog staying the same object.
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(20, logIn(error(20), true));
        assertSame(last, ShadowDialog.getLatestDialog());

        assertEquals(0, logIn("{\"status\":\"existing\",\"user\":{\"id\":4,\"firstname\":\"Dan\",\"lastname\":\"Cohen\","
                + "\"password\":\"enc4\",\"gender\":\"Male\"}}", false));
        assertTrue(UserSettings.isLoggedIn() && UserSettings.UserInfo.isMale());
        assertTrue(dialogShows(activity.getString(R.string.male_welcome_msg)));
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the dismiss listener, which calls the callback once.
        idle();
        assertEquals(1, completed);
    }

    @Test
    public void signUpReplyCodes() {
        signUp(error(13));
        assertTrue(dialogShows("שגיאת מערכת מס': 13"));

        // Code 3 shows the internal error number together with the message, and its neutral button
        // calls the callback.
        signUp(error(3));
        assertTrue(dialogShows("קוד שגיאה: 1062") && dialogShows("m3"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, completed);

        // Code 16 says the address is taken; its positive button opens EmailLoginDialog filled
        // with the same address and password, and no login is stored.
        signUp(error(16));
        assertTrue(dialogShows("dan@example.com כבר רשום במערכת"));
        press(DialogInterface.BUTTON_POSITIVE);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof EmailLoginDialog);
        assertEquals("dan@example.com", ((TextView) login.findViewById(R.id.email)).getText().toString());
        assertEquals("pw", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertFalse(UserSettings.isLoggedIn());
    }
}
