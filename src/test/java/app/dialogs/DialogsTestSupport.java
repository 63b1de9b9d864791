package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import app.content.ApiClient;
import app.content.UserSettings;
import task.BackgroundTask;
import tube.glat.Activities.MainActivity;
import tube.glat.Activities.RegisterActivity_GSI;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the dialogs, categories and settings tests: shared steps, and after each test the null
 * replies of its requests (the server address is blank, so each request fails at once).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DialogsTestSupport {
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the main screen from the launcher, with no request or snackbar left over from an earlier test. */
    public static MainActivity startMain() {
        // These are static, so a flag or task left by an earlier test would otherwise still be
        // there when this screen starts.
        Arrays.fill(ApiClient.ongoingRequests, false);
        Arrays.fill(ApiClient.pendingTasks, null);
        // The snackbar manager is a static singleton. Nulling it drops any snackbar state kept
        // from an earlier test, so the next use builds a fresh one.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(DialogsTestSupport.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper (app time does not move). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the register screen that the main screen opened for a logged-out user. */
    public static RegisterActivity_GSI startRegister() {
        // A logged-out start opens the register screen, and its intent is taken from the main
        // screen's started activities.
        Intent intent = shadowOf(startMain()).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity_GSI.class, intent).setup().get();
    }

    /** Stores a login as a successful log-in reply does. */
    public static void logIn(String googleId) {
        UserSettings.saveUserLogin(7, true, "Dan", "Levi", "dan@mail.example", "pw", "enc", googleId);
    }

    @After
    public void drainReplies() throws InterruptedException {
        // Up to three rounds, since a delivered reply may start another request. Each round polls
        // every 20 ms until the pool has had no active thread for 3 polls in a row, or until 250
        // polls (5 s) have passed. It then runs the main looper, where replies are delivered.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.executor;
        for (int round = 0; round < 3; round++) {
            for (int quiet = 0, i = 0; quiet < 3 && i < 250; i++, quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0)
                Thread.sleep(20);
            idle();
        }
    }

    /** The text of a view of the dialog. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The error shown on an input field of the dialog, or null. */
    public static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Whether ApiClient logged a request whose log line holds all the given parts. */
    public static boolean sent(String... parts) {
        // A single log line must hold all the parts. Parts spread over different lines do not
        // match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiClient"))
            if (Arrays.stream(parts).allMatch(item.msg::contains))
                return true;
        return false;
    }

    /** Whether a snackbar with this text waits on the main looper to be shown. */
    public static boolean snackbarPending(String text) {
        // Walks the main looper's message list through its hidden fields. The snackbar is only
        // posted, so it is found here before idle() shows it.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next"))
            if (m.obj instanceof Snackbar && text.equals(((TextView) ((Snackbar) m.obj).getView()
                    .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString()))
                return true;
        return false;
    }
}
