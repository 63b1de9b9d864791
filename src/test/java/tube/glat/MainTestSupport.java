package tube.glat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import alert.DialogBuilder;
import app.content.ApiClient;
import app.content.SearchState;
import app.content.SearchTree;
import app.content.ServerMessageHandler;
import app.content.UserSettings;
import app.content.VideoList;
import app.security.RequestSigner;
import keyboard.KeyboardObserver;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;

/** Shared set-up of the main screen's tests: static state, the signed request forms, looper waits and shown texts. */
public final class MainTestSupport {

    /** The form of each signed request (log-in, sign-up, user update, feedback mail, video), in order. */
    public static final ArrayList<HashMap<String, String>> forms = new ArrayList<>();

    /** Resets the static state the start-up and the register screens use, and records the signed forms. */
    public static void reset() {
        // In-flight flags and queued tasks are kept in static arrays, so they outlive a test.
        Arrays.fill(ApiClient.ongoingRequests, false);
        Arrays.fill(ApiClient.pendingTasks, null);
        // Stops any timer a previous test left running, so it cannot fire into this test.
        if (ApiClient.requestTimer != null)
            ApiClient.requestTimer.stop();
        if (ServerMessageHandler.pollTask != null)
            ServerMessageHandler.pollTask.stop();
        forms.clear();
        // Every signed request passes through the signer, so each form is recorded here while the
        // real signature is still made.
        ApiClient.signer = new RequestSigner() {
            @Override
            public String sign(HashMap<String, String> params) {
                forms.add(params);
                return super.sign(params);
            }
        };
        VideoList.cache.clear();
        VideoList.videos = null;
        VideoList.pageCount = 0;
        VideoList.reloadCategoryId = -1;
        VideoList.loadedCategoryId = -100;
        VideoList.lastPagePartial = false;
        SearchTree.items = null;
        SearchState.filtered = null;
        // Listeners added by earlier activities are dropped, so this test's events do not reach
        // them.
        UserSettings.userIdNotifier.listeners.clear();
        UserSettings.requestPending = false;
        MainActivity.configurationEvents.listeners.clear();
        KeyboardObserver.observers.clear();
        GlatTubeApp.localBroadcastManager = null;
        DialogBuilder.dismissHandler = null;
        // Cleared last, so requested() sees only requests sent after this reset.
        ShadowLog.clear();
    }

    /** Stores a logged-in user, as a log-in reply does. */
    public static void logIn() {
        // commit, not apply, so the values are written before an activity reads them.
        AppPrefs.userPrefs().edit().putInt("user_id", 7).putString("user_encrypted_pwd", "enc7")
                .putString("user_first_name", "Dana").putString("user_last_name", "Levi").commit();
    }

    public static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/" + pathAndQuery));
    }

    /** The main screen started from the launcher or a link, as far as resumed and shown. */
    public static ActivityController<MainActivity> start(Intent intent) {
        // setup() creates, starts, resumes and shows the activity. idle then runs the work posted
        // during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs the tasks that are due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given app time (a snackbar shows once the one before it has slid out). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (replies come from a worker thread), for at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep give the 10 s. Each round runs the looper, so replies
        // posted from the worker get handled.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more, so a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    /** The first signed form holding the given key and value, or null. */
    public static HashMap<String, String> form(String key, String value) {
        // value must not be null. A form without the key never matches.
        for (HashMap<String, String> form : forms)
            if (value.equals(form.get(key)))
                return form;
        return null;
    }

    /** Whether the request of this ID was sent since the last reset (ApiClient logs each one). */
    public static boolean requested(int requestId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ApiClient.logTag))
            if (item.msg.contains("Request-ID=" + requestId + ","))
                return true;
        return false;
    }

    /** Whether a visible text view under v shows the text. */
    public static boolean shows(View v, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (v.getVisibility() != View.VISIBLE)
            return false;
        // Matched with contains, so the text may be part of a longer one.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Whether the latest dialog is showing the text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing is checked as well.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /** The class name of the next screen the activity started. */
    public static String started(Activity activity) {
        // Each call takes the next started screen off the queue. If no screen was started, the
        // call throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
