/*
 * Tests the user flows of the content layer. Each one checks the forms the signer recorded, hands
 * replies through pending(n).onResult or a callback's handle, and reads the shared preferences and
 * static flags. Every value userIdNotifier publishes goes into userStates, so a test can compare
 * the whole sequence: 1 after a saved login, -1 after a failed refresh, 0 after logging out.
 */
package app.content;

import static app.content.CoreTestSupport.forms;
import static app.content.CoreTestSupport.pending;
import static app.content.CoreTestSupport.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import callbacks.ResultCallback;
import prefs.AppPrefs;

/** Log in, sign up, user info and filters, log out, setting changes and the search-phrase history. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    /**
     * Filled by the listener added in setUp; being an instance field, it is a new, empty list for
     * each test.
     */
    private final ArrayList<Integer> userStates = new ArrayList<>();

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        UserSettings.userIdNotifier.addListener(userStates::add);
    }

    @Test
    public void logInAndSignUpSendTheirForms() {
        // The handler is never called; these tests only read the forms the signer recorded.
        ApiClient.ResponseHandler handler = (response, id) -> "OK";
        assertTrue(ApiClient.login("dan@x.org", "pw", null, handler));
        assertEquals("dan@x.org", forms.get(0).get("email"));
        // The expected auth is twice the sum of the password's character codes: 'p' + 'w' is 112 +
        // 119 = 231, sent as "462". The Google-id login gets its auth the same way from "g1".
        assertEquals(String.valueOf(('p' + 'w') * 2), forms.get(0).get("auth"));
        assertTrue(ApiClient.login("dan@x.org", null, "g1", handler));
        assertEquals("g1", forms.get(1).get("google_id"));
        assertEquals(String.valueOf(('g' + '1') * 2), forms.get(1).get("auth"));
        // An empty password with no Google id is refused.
        assertFalse(ApiClient.login("dan@x.org", "", null, handler));

        assertTrue(ApiClient.signUp("Dan", "Levi", "dan@x.org", true, "pw", null, handler));
        assertEquals("Levi", forms.get(2).get("last_name"));
        assertEquals("1", forms.get(2).get("male"));
        // Sign-up with neither a password nor a Google id is refused too, and a forms.size() of 3
        // shows that neither refused call reached the signer.
        assertFalse(ApiClient.signUp("Dan", "Levi", "dan@x.org", true, null, null, handler));
        assertEquals(3, forms.size());
    }

    @Test
    public void aSavedLoginFetchesTheUsersFilters() {
        // Saving a login stores the user without the plain password, publishes 1 and starts the
        // user-info request (request 3), so requestPending is set and a second refresh is refused
        // while it runs.
        UserSettings.saveUserLogin(12, false, "Dana", "Levi", "dana@x.org", "pw", "enc12", null);
        assertTrue(UserSettings.isLoggedIn());
        assertFalse(AppPrefs.userPrefs().contains("user_pwd"));
        assertEquals(Arrays.asList(1), userStates);
        assertTrue(UserSettings.requestPending);
        assertFalse(UserSettings.refreshUserInfo(false));

        // The ok reply clears requestPending, stores the filter set in the user prefs, sets
        // filterNotifier to true and starts a reload of the videos as request 1.
        pending(3).onResult("{\"status\":\"ok\",\"user\":{\"gender\":\"female\",\"setting_content_containswoman\":\"on\","
                + "\"setting_content_nonreligiousproducers\":\"off\"}}");
        assertFalse(UserSettings.requestPending);
        assertEquals(new HashSet<>(Arrays.asList("WomenOnly", "ContainsWoman")),
                AppPrefs.userPrefs().getStringSet("video_filters", null));
        assertEquals(Boolean.TRUE, UserSettings.filterNotifier.getValue());
        assertFalse(UserSettings.filtersChanged);
        assertTrue(ApiClient.ongoingRequests[1]);

        // With the first request done, a refresh is allowed again; its error reply then publishes
        // -1.
        assertTrue(UserSettings.refreshUserInfo(false));
        pending(3).onResult("{\"status\":\"error\",\"code\":5,\"message\":\"no user\"}");
        assertEquals(Arrays.asList(1, -1), userStates);
    }

    @Test
    public void changedFiltersAreSentAndTheReplyClearsTheFlags() {
        CoreTestSupport.logIn(12);
        UserSettings.filtersChanged = true;
        ResultCallback callback = new ResultCallback(5);
        // updateUser returns whether the request was sent, and that result is kept in
        // videosLoading.
        UserSettings.videosLoading = ApiClient.updateUser(12, "enc12", callback,
                "setting_content_containswoman", "on", "setting_content_nonreligiousproducers", "off");
        assertTrue(UserSettings.videosLoading);
        assertEquals("on", forms.get(0).get("setting_content_containswoman"));

        // An error reply clears videosLoading but leaves filtersChanged set, so the filters still
        // count as unsent; only the ok reply clears it.
        callback.handle("{\"status\":\"error\",\"code\":2,\"message\":\"failed\"}", 112);
        assertFalse(UserSettings.videosLoading);
        assertTrue(UserSettings.filtersChanged);
        callback.handle("{\"status\":\"ok\"}", 112);
        assertFalse(UserSettings.filtersChanged);
    }

    @Test
    public void logOutResetsTheVideoData() {
        CoreTestSupport.logIn(12);
        // Category 7 is loaded into the cache first, so the logout can be seen to empty it.
        VideoList.loadVideos(7, false);
        pending(2).onResult(videos(1, 3));
        SearchState.query = "abc";

        // Logging out is saving user id 0 and then resetting the video data; userStates then holds
        // only 0, so the direct prefs write in logIn published nothing.
        UserSettings.saveUserLogin(0, false, null, null, null, null, null, null);
        UserSettings.resetVideoData();
        assertFalse(UserSettings.isLoggedIn());
        assertEquals("", UserSettings.UserInfo.getFullName());
        assertEquals(Arrays.asList(0), userStates);
        assertNull(SearchState.query);
        assertEquals(0, VideoList.cache.size());
        assertTrue(ApiClient.ongoingRequests[1]);
        // After the reset, category -1 is requested again from page 0, 50 per page, with
        // unique=true.
        assertTrue(pending(2).url.contains("=-1&=50&Page=0&unique=true"));
    }

    @Test
    public void settingChangesAreBroadcast() {
        ArrayList<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("UserSettingChanged"));

        // Each committed change reaches the settings listener registered in reset, which sends a
        // local "UserSettingChanged" broadcast.
        AppPrefs.userPrefs().edit().putBoolean("prevent_auto_screen_lock", false).commit();
        AppPrefs.userPrefs().edit().putInt("disk_cache_max_size", 100).commit();
        // Long enough for the notice that a screen left open by another test may show to close again:
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, heard.size());
        assertFalse(heard.get(0).getBooleanExtra("prevent_auto_screen_lock", true));
        // The screen-lock change carries its new value as an extra, while the disk-cache change
        // names its key under SettingChangeWillApplyNextRun.
        assertEquals("disk_cache_max_size", heard.get(1).getStringExtra("SettingChangeWillApplyNextRun"));

        // A filter the user changes reloads the videos, and is marked to be sent to the server:
        assertTrue(UserSettings.setVideoFilter("NRP", true));
        assertTrue(UserSettings.filtersChanged);
        assertTrue(ApiClient.ongoingRequests[1]);
    }

    @Test
    public void searchPhrasesAreKeptUpToTheCap() {
        // The cap is 3, and one phrase, "old", is already stored.
        AppPrefs.userPrefs().edit().putInt("max_search_history_size", 3).commit();
        AppPrefs.appData().edit().putStringSet("last_search_phrases", new HashSet<>(Arrays.asList("old"))).commit();
        assertTrue(UserSettings.SearchHistory.getSearchPhrases().contains("old"));
        for (String phrase : new String[] {"a", "b", "a", "c", "d"})
            UserSettings.SearchHistory.addSearchPhrase(phrase);
        // The distinct phrases are old, a, b, c and d, since the second "a" adds nothing; the cap
        // trims them to 3 both in memory and in the stored set, keeping the newest, "d".
        assertEquals(3, UserSettings.SearchHistory.phrases.size());
        assertTrue(UserSettings.SearchHistory.phrases.contains("d"));
        assertEquals(3, AppPrefs.appData().getStringSet("last_search_phrases", null).size());

        UserSettings.SearchHistory.removeSearchPhrase("d");
        assertFalse(AppPrefs.appData().getStringSet("last_search_phrases", null).contains("d"));

        // A phrase added after a restart, before the history was read, keeps the stored ones:
        UserSettings.SearchHistory.phrases = null;
        // Two phrases remain stored after "d" is removed; adding "e" with phrases null leaves 3
        // stored, so the stored set is read first rather than overwritten.
        UserSettings.SearchHistory.addSearchPhrase("e");
        assertEquals(3, AppPrefs.appData().getStringSet("last_search_phrases", null).size());
    }
}
