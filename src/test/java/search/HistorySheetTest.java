/*
 * Each test starts MainActivity signed in and picks watch_history from the menu, which shows a
 * HistorySheet and sends request 4. The tests answer with reply(4, ...) and check the rows, the
 * watch time format, paging when scrolled near the end, the empty case, and the rotation listener
 * being removed on dismiss. The controller is taken to destroy after each test.
 */
package search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.categories.VideosFragment;
import app.content.ApiClient;
import app.content.WatchHistory;
import garvaRio.GlatTube.R;
import tube.glat.Activities.MainActivity;

import static org.junit.Assert.*;
import static search.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class HistorySheetTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The signed-in user opens the watch history from the videos screen's menu. */
    @Before
    public void begin() {
        controller = start(true);
        activity = controller.get();
        pick(activity, R.id.watch_history);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /**
     * The sheet is the latest dialog until another dialog, such as the info dialog, opens.
     */
    private static HistorySheet sheet() {
        return (HistorySheet) ShadowDialog.getLatestDialog();
    }

    /**
     * One history entry as JSON. It has a start_time of 42 and a video built by the shared video
     * helper, titled "Clip" plus its id.
     */
    private static String record(long id, int videoId, String watchedAt) {
        return "{\"id\":" + id + ",\"watched_at\":\"" + watchedAt + "\",\"start_time\":42,\"video\":" + video(videoId, 3, "Clip " + videoId) + "}";
    }

    @Test
    public void watchedVideosAreListedAndATapResumesPlayback() {
        HistorySheet sheet = sheet();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.progressBar.getVisibility());
        // The current year is used so the first entry falls in this year. Its time shows day/month
        // only ("02/01"), while the 2020 entry also shows a two-digit year ("06/05/20").
        int year = Calendar.getInstance().get(Calendar.YEAR);
        reply(4, "[" + record(90, 11, year + "-01-02 10:30:00") + "," + record(80, 12, "2020-05-06 07:08:00") + "]");
        assertEquals(View.GONE, sheet.progressBar.getVisibility());
        assertEquals("נצפה ב: 02/01 ב- 10:30", ((TextView) row(sheet.recyclerView, 0).findViewById(R.id.watchTime)).getText().toString());
        assertEquals("נצפה ב: 06/05/20 ב- 07:08", ((TextView) row(sheet.recyclerView, 1).findViewById(R.id.watchTime)).getText().toString());

        // A long press on a row's banner opens the video info dialog.
        assertTrue(row(sheet.recyclerView, 1).findViewById(R.id.videoBanner).performLongClick());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("About Clip 12"));

        // Played through requestPlay with the start time left to the history: the player is not
        // ready yet, so the request waits for it.
        row(sheet.recyclerView, 0).findViewById(R.id.videoBanner).performClick();
        assertFalse(sheet.isShowing());
        VideosFragment videos = (VideosFragment) activity.currentFragment();
        assertEquals(11, videos.pendingVideo.getId());
        // The start time is Float.MIN_VALUE, not the record's 42, and the video waits as
        // pendingVideo because the player is not ready.
        assertEquals(Float.MIN_VALUE, videos.pendingStartTime, 0);
    }

    @Test
    public void scrollingNearTheEndAsksForOlderEntries() {
        StringBuilder page = new StringBuilder("[");
        // Thirty entries with ids 500 down to 471.
        for (int i = 0; i < 30; i++)
            page.append(i > 0 ? "," : "").append(record(500 - i, 200 + i, "2020-05-06 07:08:00"));
        reply(4, page + "]");
        assertFalse(ApiClient.ongoingRequests[4]);

        // Binding row 28, two from the end, sends request 4 again. The cursor becomes 471, the id
        // of the last entry (500 - 29).
        row(sheet().recyclerView, 28);
        assertTrue(ApiClient.ongoingRequests[4]);
        assertEquals(471, WatchHistory.cursor);
        assertEquals(View.VISIBLE, sheet().progressBar.getVisibility());
    }

    @Test
    public void emptyHistoryShowsANoticeAndCloses() {
        HistorySheet sheet = sheet();
        // An empty list shows the no_history toast and dismisses the sheet.
        reply(4, "[]");
        assertEquals(activity.getString(R.string.no_history), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aClosedSheetStopsFollowingRotation() {
        HistorySheet sheet = sheet();
        reply(4, "[" + record(90, 11, "2020-05-06 07:08:00") + "]");
        // The "+" prefix adds the qualifier to the current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(sheet.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        sheet.dismiss();
        // Dismissing the sheet removes its listener, so turning back to portrait leaves the grid
        // in place.
        assertFalse(MainActivity.configurationEvents.listeners.contains(sheet.configListener));
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(sheet.recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }
}
