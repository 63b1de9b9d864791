package search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.content.ApiClient;
import app.content.ApiRequestTask;
import app.content.SearchResults;
import app.content.SearchTree;
import app.content.UserSettings;
import app.content.WatchHistory;
import tube.glat.Activities.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the search/history sheet, category tree and SDK view tests. */
public final class UiTestSupport {

    /** Two top-level categories; "Animals" holds the leaves "Cats" and "Dogs". */
    public static final String TREE = "[{\"id\":1,\"name\":\"Animals\",\"sub\":[{\"id\":3,\"name\":\"Cats\"},{\"id\":4,\"name\":\"Dogs\"}]},"
            + "{\"id\":2,\"name\":\"Music\"}]";

    /** Clears the app's static state, signs the user in or out, and starts MainActivity as the launcher does. */
    public static ActivityController<MainActivity> start(boolean loggedIn) {
        // These statics outlive an activity in the same process. Clearing them keeps requests,
        // results, selection and listeners from leaking between tests.
        Arrays.fill(ApiClient.ongoingRequests, false);
        Arrays.fill(ApiClient.pendingTasks, null);
        SearchResults.current = null;
        SearchResults.cache.clear();
        SearchTree.items = null;
        SearchTree.select(null, null);
        WatchHistory.entries.clear();
        WatchHistory.loaded = false;
        WatchHistory.cursor = Long.MAX_VALUE;
        UserSettings.SearchHistory.phrases = null;
        MainActivity.configurationEvents.listeners.clear();
        SearchTree.observable.listeners.clear();
        // Signed in writes user ID 7 and a password; signed out writes -1 and null. The name
        // fields are written either way.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("user_id", loggedIn ? 7 : -1).putString("user_encrypted_pwd", loggedIn ? "pw" : null)
                .putString("user_first_name", "Dana").putString("user_last_name", "Levi").commit();
        // setup() creates, starts and resumes the activity and lays it out; idle() then runs what
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        return controller;
    }

    /**
     * Runs every task due now on the main looper without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the bottom bar's menu, as a tap on it does. */
    public static void pick(MainActivity activity, int itemId) {
        activity.bottomAppBar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Hands the server's reply to the ongoing request of the given ID, as its task does when the reply arrives. */
    public static void reply(int requestId, String response) {
        // Fails the test when no request of this ID was sent.
        ApiRequestTask task = (ApiRequestTask) ApiClient.pendingTasks[requestId];
        assertNotNull("request " + requestId + " was sent", task);
        task.cancel(); // the real attempt (no server address) must not answer as well
        task.onResult(response);
    }

    public static String video(int id, int categoryId, String title) {
        // For example, video(100, 3, "Kitten 0") gives videoId "yt100" and the description "About
        // Kitten 0", which the info dialog shows.
        return "{\"id\":" + id + ",\"videoId\":\"yt" + id + "\",\"title\":\"" + title + "\",\"category_id\":" + categoryId
                + ",\"duration\":\"PT3M20S\",\"view\":5,\"siteView\":7,\"description\":\"About " + title + "\"}";
    }

    /** Scrolls the list to the position and lays it out, as showing it does, and returns the row there. */
    public static View row(RecyclerView list, int position) {
        // Scrolling alone binds nothing; the layout that follows creates the row holder, and
        // without it the holder stays null.
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is bound", holder);
        return holder.itemView;
    }

    public static void layout(View view) {
        // A fixed exact size makes lists lay out the same way in every test.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** All texts shown in a dialog, for asserting what it says. */
    public static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Depth-first, so texts come in view order, one per line; hidden views are included.
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
