package app.content;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.security.RequestSigner;
import prefs.AppPrefs;

/** Shared set-up of the content layer's tests: the static state they rely on, and the request path's ends. */
public final class CoreTestSupport {

    /** The form of each signed request, in order (the signer sees it as it is sent). */
    public static final ArrayList<HashMap<String, String>> forms = new ArrayList<>();

    /** Resets the static state of the content layer, and records the signed forms. */
    public static void reset() {
        // A task left by an earlier test is cancelled before its slot is marked idle, so its reply
        // cannot reach the next test.
        for (int i = 0; i < ApiClient.ongoingRequests.length; i++) {
            if (ApiClient.pendingTasks[i] != null)
                ApiClient.pendingTasks[i].cancel();
            ApiClient.setRequestActive(i, false, ApiClient.pendingTasks[i]);
        }
        forms.clear();
        if (ServerMessageHandler.pollTask != null)
            ServerMessageHandler.pollTask.stop();
        // The signer still signs as usual. The list keeps the map it was given, so the test sees
        // the form as it was sent.
        ApiClient.signer = new RequestSigner() {
            @Override
            public String sign(HashMap<String, String> params) {
                forms.add(params);
                return super.sign(params);
            }
        };
        // Each test has new preferences: the settings listener is registered on them, as at the app's start.
        AppPrefs.userPrefs().registerOnSharedPreferenceChangeListener(UserSettings.settingsListener);
        VideoList.cache.clear();
        VideoList.videos = null;
        VideoList.pageCount = 0;
        VideoList.lastPagePartial = false;
        VideoList.loadedCategoryId = -100;
        VideoList.videosChanged.setValue(null);
        SearchResults.cache.clear();
        SearchResults.current = null;
        SearchResults.changes.setValue(null);
        WatchHistory.entries.clear();
        WatchHistory.cursor = Long.MAX_VALUE;
        WatchHistory.loaded = false;
        SearchTree.items = null;
        SearchTree.observable.listeners.clear();
        UserSettings.userIdNotifier.listeners.clear();
        UserSettings.filterNotifier.setValue(null);
        UserSettings.requestPending = false;
        UserSettings.videosLoading = false;
        UserSettings.filtersChanged = false;
        UserSettings.filtersLoaded = false;
        UserSettings.SearchHistory.phrases = null;
        SearchState.query = null;
    }

    /** Stores a logged-in user, as a login reply does. */
    public static void logIn(int userId) {
        // "enc" plus the ID is what tests later expect to find in request URLs, such as "enc4".
        AppPrefs.userPrefs().edit().putInt("user_id", userId).putString("user_encrypted_pwd", "enc" + userId).commit();
    }

    /** The running request of a tracked ID, taken over: its network run is cancelled, and the test hands the reply. */
    public static ApiRequestTask pending(int requestId) {
        ApiRequestTask task = (ApiRequestTask) ApiClient.pendingTasks[requestId];
        assertNotNull("request " + requestId + " is not running", task);
        // Cancelling leaves the slot marked active. Only the test's onResult call clears it, as
        // the real reply would.
        task.cancel();
        return task;
    }

    /** A video as the server sends it, with none of the filtered properties set. */
    public static String video(int id) {
        // All three filtered properties are "off", so no filter setting removes this video.
        return "{\"id\":" + id + ",\"category_id\":3,\"videoId\":\"yt" + id + "\",\"title\":\"Video " + id
                + "\",\"womenonly\":\"off\",\"containswoman\":\"off\",\"nonreligiousproducers\":\"off\"}";
    }

    /** A JSON array of videos first..first+count-1. */
    public static String videos(int first, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++)
            json.append(i > 0 ? "," : "").append(video(first + i));
        return json.append("]").toString();
    }

    /** Runs the main looper until the condition holds (replies come from a worker thread), for at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 1000 rounds of 10 ms. Each idle runs what the worker posted to the
        // main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a condition met on the last idle still counts.
        return condition.getAsBoolean();
    }
}
