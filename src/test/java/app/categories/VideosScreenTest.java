package app.categories;

import static app.categories.VideosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import java.util.Arrays;
import java.util.HashSet;

import app.content.ApiClient;
import app.content.SearchState;
import app.content.UserSettings;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VideosScreenTest {

    @Before
    public void setUp() {
        reset(true);
    }

    /** Job 1: home builds the list screen; a page reply fills the list and hides the loading bar. */
    @Test
    public void homeShowsLoadedVideos() {
        MainActivity activity = start().get();
        VideosFragment f = home(activity);
        assertTrue(f.isVisible());
        // In the default orientation the list is linear, not a grid.
        assertFalse(f.videosList.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, f.playerView.getVisibility());

        deliverPage(page(1, 3));

        assertEquals(3, f.videosList.getAdapter().getItemCount());
        assertEquals(View.GONE, f.loadingBar.getVisibility());
        assertEquals(View.GONE, f.noVideosMsg.getVisibility());
        assertEquals("Video 1", ((TextView) card(f, 0).findViewById(R.id.videoTitle)).getText().toString());
    }

    /** Job 2: a card shows duration, views (site + host), date and signs; long press shows the info. */
    @Test
    public void cardShowsVideoAndLongPressShowsInfo() {
        MainActivity activity = start().get();
        VideosFragment f = home(activity);
        // The duration runs past a day; it must show as 25 hours, not wrap at 24.
        deliverPage("[" + video(1, "Long one", "PT25H3M4S") + "]");

        View card = card(f, 0);
        assertEquals("25:03:04", ((TextView) card.findViewById(R.id.videoDuration)).getText().toString());
        // view 10 + siteView 5 = 15.
        assertEquals("15", ((TextView) card.findViewById(R.id.videoViewsCount)).getText().toString());
        // The publish time is shown after a bullet as day/month name/two-digit year.
        assertEquals("\u2022 02/Nov/24", ((TextView) card.findViewById(R.id.publishDate)).getText().toString());
        // containswoman is "off", so the sign is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.containsWomanSign).getVisibility());

        assertTrue(card.findViewById(R.id.videoBanner).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("About Long one", message.getText().toString());
    }

    /** Job 4 and its rule: scrolling near the end asks for the next page, but not while a filter is active. */
    @Test
    public void nextPageOnScrollOnlyWithoutFilter() {
        MainActivity activity = start().get();
        VideosFragment f = home(activity);
        // Fifty videos are more than one screen holds; settle() lets the start's requests end so
        // no slot is still marked ongoing.
        deliverPage(page(1, 50));
        settle();

        submit(activity, "video");
        scroll(f, 100000);
        // With a filter active, scrolling to the end queues no page request in slot 2.
        assertNull(ApiClient.pendingTasks[2]);

        closeSearch(activity);
        // Scroll up first: at the very end a further scroll moves nothing, so it would not cross
        // the near-end point again.
        scroll(f, -3000);
        scroll(f, 100000);
        assertTrue(ApiClient.ongoingRequests[2]);
        // Slot 2 is the video page request, the same id deliverPage answers.
        assertTrue(ApiClient.pendingTasks[2].url.contains("Page=1"));
    }

    /** Job 5: the search box hides the button, filters the loaded videos on submit; closing it clears the filter. */
    @Test
    public void searchBoxFiltersAndCloses() {
        MainActivity activity = start().get();
        VideosFragment f = home(activity);
        deliverPage(page(1, 3));

        searchItem(activity).expandActionView();
        assertTrue(activity.floatingActionButton.isOrWillBeHidden());

        // The upper-case query matches "Video 2", so matching ignores case.
        searchView(activity).setQuery("VIDEO 2", true);
        assertEquals(1, f.adapter.getItemCount());
        assertEquals(2, ((app.content.Video) f.adapter.getItem(0)).getId());

        closeSearch(activity);
        // Closing resets the filter to null, not to an empty list.
        assertNull(SearchState.filtered);
        assertEquals(3, f.adapter.getItemCount());
        assertTrue(activity.floatingActionButton.isOrWillBeShown());
    }

    /** Job 6: back closes the search, then clears a filter, then leaves full screen, then hides the player. */
    @Test
    @Config(qualifiers = "land")
    public void backPressOrder() {
        MainActivity activity = start().get();
        VideosFragment f = home(activity);
        deliverPage(page(1, 3));
        FakePlayer player = playerReady(f);
        tap(f, 0);
        player.report("yt1", 10f, PlayerState.PLAYING);
        assertTrue(f.fullScreenHelper.isFullScreen);  // wide layout plays in full screen
        // A filter on top of the full-screen player gives back four things to undo in turn.
        submit(activity, "video 1");

        activity.onBackPressed();
        assertFalse(searchItem(activity).isActionViewExpanded());
        assertNull(SearchState.filtered);
        assertTrue(f.fullScreenHelper.isFullScreen);

        submit(activity, "video");
        activity.bottomAppBar.collapseActionView();  // the bar's collapse arrow keeps the filter
        assertNotNull(SearchState.filtered);
        activity.onBackPressed();
        assertNull(SearchState.filtered);
        assertTrue(f.fullScreenHelper.isFullScreen);

        activity.onBackPressed();
        assertFalse(f.fullScreenHelper.isFullScreen);
        assertTrue(f.isPlayerVisible());
        // Leaving full screen pauses the player and plays it again.
        assertEquals(Arrays.asList("load yt1 0.0", "pause", "play"), player.calls);

        activity.onBackPressed();
        assertFalse(f.isPlayerVisible());
        // Hiding the player pauses it.
        assertEquals("pause", player.calls.get(3));
        // With the player hidden, the bar shows the list menu again.
        assertNotNull(activity.bottomAppBar.getMenu().findItem(R.id.category_info));
    }

    /** Job 10: changed content filters are sent to the server when the screen resumes, and only then. */
    @Test
    public void changedFiltersSentOnResume() {
        ActivityController<MainActivity> controller = start();
        ShadowLog.clear();
        controller.pause().resume();
        // Nothing has changed, so a resume sends no filter request 112.
        assertFalse(logged("Request-ID=112"));

        AppPrefs.userPrefs().edit().putStringSet("video_filters", new HashSet<>(Arrays.asList("ContainsWoman"))).commit();
        UserSettings.filtersChanged = true;  // as the settings listener marks a changed "video_filters"
        UserSettings.videosLoading = false;
        controller.pause().resume();
        assertTrue(logged("Request-ID=112"));
        // The filter value goes out lower-cased, after the setting_content_ prefix.
        assertTrue(logged("setting_content_containswoman"));
    }

    /** Job 11: the bottom bar and the button hide while the list scrolls down and come back on scrolling up. */
    @Test
    public void barsFollowScrolling() {
        MainActivity activity = start().get();
        VideosFragment f = home(activity);
        deliverPage(page(1, 10));
        BottomAppBar.Behavior behavior = activity.bottomAppBar.getBehavior();

        scroll(f, 600);
        // Scrolling down 600 hides the bars; scrolling up 300 brings them back.
        assertTrue(behavior.isScrolledDown());
        assertTrue(activity.floatingActionButton.isOrWillBeHidden());

        scroll(f, -300);
        assertTrue(behavior.isScrolledUp());
        assertTrue(activity.floatingActionButton.isOrWillBeShown());
    }

    static MenuItem searchItem(MainActivity activity) {
        return activity.bottomAppBar.getMenu().findItem(R.id.videos_search);
    }

    static SearchView searchView(MainActivity activity) {
        return (SearchView) searchItem(activity).getActionView();
    }

    /** Opens the search box and submits a text, as the user types it. */
    static void submit(MainActivity activity, String text) {
        searchItem(activity).expandActionView();
        searchView(activity).setQuery(text, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Empties the box and taps its close button. */
    static void closeSearch(MainActivity activity) {
        // The close button clears the text while there is any. Emptying the text first makes the
        // click collapse the search.
        searchView(activity).setQuery("", false);
        searchView(activity).findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void scroll(VideosFragment f, int dy) {
        // Idle first so the list is laid out; scrolling before layout has nothing to move.
        shadowOf(Looper.getMainLooper()).idle();
        f.videosList.scrollBy(0, dy);
    }

    /**
     * Searches the client's log tag. Call ShadowLog.clear() before a step to limit the search to
     * that step.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ApiClient.logTag))
            if (item.msg.contains(text)) return true;
        return false;
    }
}
