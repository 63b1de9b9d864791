package app.categories;

import static app.categories.VideosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.content.SearchTree;
import app.content.WatchHistory;
import app.dialogs.MustRegisterDialog;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VideosPlayerTest {

    MainActivity activity;
    VideosFragment f;

    /**
     * Fresh static state, a started app and one page of the given number of videos, with ids from
     * 1.
     */
    void open(boolean loggedIn, int videos) {
        reset(loggedIn);
        activity = start().get();
        f = home(activity);
        deliverPage(page(1, videos));
    }

    /** Job 3: a tapped card plays in the player, is recorded in the history, counted and highlighted. */
    @Test
    public void tapPlaysVideo() {
        open(true, 3);
        FakePlayer player = playerReady(f);

        tap(f, 1);

        // Position 1 holds video 2 (YouTube id yt2). A first play starts at second 0.
        assertEquals(Arrays.asList("load yt2 0.0"), player.calls);
        assertTrue(f.isPlayerVisible());
        // The newest history entry is at index 0.
        assertEquals(2, ((WatchHistory.Entry) WatchHistory.entryAt(0).value).video.getId());
        View card = card(f, 1);
        // The JSON gives 10 views + 5 site views = 15; this tap adds one, giving 16.
        assertEquals("16", ((TextView) card.findViewById(R.id.videoViewsCount)).getText().toString());
        assertEquals(R.drawable.videos_list_playing_item_bckg, shadowOf(card.getBackground()).getCreatedFromResId());
        assertNotNull(activity.bottomAppBar.getMenu().findItem(R.id.video_block));
    }

    /** Not logged in: the must-register notice instead of playing, one at a time until dismissed. */
    @Test
    public void mustRegisterShownOnceWhenNotLoggedIn() {
        open(false, 2);
        FakePlayer player = playerReady(f);

        tap(f, 0);
        // A second tap while the notice is still shown must not open another notice.
        tap(f, 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof MustRegisterDialog);
        assertEquals(1, countShown(MustRegisterDialog.class));
        assertTrue(player.calls.isEmpty());
        assertFalse(f.isPlayerVisible());

        notice.dismiss();
        tap(f, 0);
        // The count covers every notice shown so far, so the one shown after dismissal makes 2.
        assertEquals(2, countShown(MustRegisterDialog.class));
        assertTrue(player.calls.isEmpty());
    }

    /** A tap before the player is ready is kept, told to the user, and played once the player is ready,
     *  also when home's view (and its player) was rebuilt after the categories screen. */
    @Test
    public void pendingPlayWaitsForPlayer() {
        open(true, 2);

        tap(f, 1);
        assertEquals(activity.getString(R.string.player_preparing), snackText(activity));
        // The video is kept until the player arrives, then played and cleared.
        assertEquals(2, f.pendingVideo.getId());
        assertFalse(f.isPlayerVisible());

        FakePlayer player = playerReady(f);
        assertEquals(Arrays.asList("load yt2 0.0"), player.calls);
        assertNull(f.pendingVideo);
        assertTrue(f.isPlayerVisible());

        activity.floatingActionButton.performClick();  // categories screen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.onBackPressed();  // home again, with a new view and a player not ready yet
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(f, 0);
        assertEquals(1, f.pendingVideo.getId());
        // The old player gets no new call; the player built for the new view plays the pending
        // video.
        assertEquals(Arrays.asList("load yt2 0.0"), player.calls);
        assertEquals(Arrays.asList("load yt1 0.0"), playerReady(f).calls);
    }

    /** Replaying a video resumes at its saved second, unless the setting is off or the rest is under the threshold. */
    @Test
    public void resumeFromLastPositionRules() {
        open(true, 2);
        FakePlayer player = playerReady(f);

        tap(f, 0);
        player.report("yt1", 120f, PlayerState.PAUSED);  // saved to the history on pause
        tap(f, 1);
        tap(f, 0);
        // yt1 resumes at second 120, the one saved on pause.
        assertEquals("load yt1 120.0", last(player));

        player.report("yt1", 295f, PlayerState.PAUSED);  // 5 s left of 300 < 10 s threshold
        tap(f, 1);
        tap(f, 0);
        assertEquals("load yt1 0.0", last(player));

        player.report("yt1", 120f, PlayerState.PAUSED);
        // With the setting off, playback starts at 0 even when a second was saved.
        AppPrefs.userPrefs().edit().putBoolean("video_continue_from_last_pos", false).commit();
        tap(f, 1);
        tap(f, 0);
        assertEquals("load yt1 0.0", last(player));

        tap(f, 0);  // same video while shown: not loaded again
        assertEquals(activity.getString(R.string.video_already_playing), snackText(activity));
        assertEquals("load yt1 0.0", last(player));
    }

    /** Job 8: errors show the error cover and message; pause and end show their covers and save progress. */
    @Test
    public void playerEventsSwitchCovers() {
        open(true, 1);
        FakePlayer player = playerReady(f);
        tap(f, 0);

        player.report("yt1", 42f, PlayerState.PAUSED);
        assertEquals(View.VISIBLE, f.playerCover.getVisibility());
        assertEquals(R.drawable.ic_play_96dp, shadowOf(f.coverActionIcon.getDrawable()).getCreatedFromResId());
        // The pause saves second 42 into the history entry.
        assertEquals(42f, ((WatchHistory.Entry) WatchHistory.entryAt(0).value).seconds, 0f);

        player.report("yt1", 43f, PlayerState.PLAYING);
        assertEquals(View.GONE, f.playerCover.getVisibility());

        player.report("yt1", 300f, PlayerState.ENDED);
        assertEquals(R.drawable.ic_replay_96dp, shadowOf(f.coverActionIcon.getDrawable()).getCreatedFromResId());
        // The end saves the full length, 300 s.
        assertEquals(300f, ((WatchHistory.Entry) WatchHistory.entryAt(0).value).seconds, 0f);

        f.onError(player, PlayerError.VIDEO_NOT_FOUND);
        assertEquals(R.drawable.ic_error_red_72dp, shadowOf(f.coverActionIcon.getDrawable()).getCreatedFromResId());
        // The snackbar carries the error's ordinal.
        assertTrue(snackText(activity).contains(String.valueOf(PlayerError.VIDEO_NOT_FOUND.ordinal())));
        player.report("yt1", 0f, PlayerState.PLAYING);
        // After an error, a PLAYING report leaves the error cover shown.
        assertEquals(View.VISIBLE, f.playerCover.getVisibility());
    }

    static String last(FakePlayer p) {
        // The call made last. An empty list throws IndexOutOfBoundsException.
        return p.calls.get(p.calls.size() - 1);
    }

    /**
     * Counts every shown dialog of the given type, including dismissed ones.
     */
    static int countShown(Class<?> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) n++;
        return n;
    }

    /** Job 9 (tear down): leaving home for the settings saves the playing position, drops the listener and the player. */
    @Test
    public void leavingHomeSavesProgressAndStopsObserving() {
        open(true, 2);
        FakePlayer player = playerReady(f);
        tap(f, 0);
        // The state is PLAYING, not paused, so second 77 can reach the history only by leaving the
        // screen.
        player.report("yt1", 77f, PlayerState.PLAYING);

        activity.bottomAppBar.getMenu().performIdentifierAction(R.id.app_settings, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(f.getView());
        assertEquals(77f, ((WatchHistory.Entry) WatchHistory.entryAt(0).value).seconds, 0f);
        // The listener is removed, so tree changes no longer reach the destroyed view.
        assertFalse(SearchTree.observable.listeners.contains(f.dataListener));
        assertNull(f.playerController);
    }
}
