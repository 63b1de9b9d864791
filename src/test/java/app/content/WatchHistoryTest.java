/*
 * Tests the watch history with user 5 logged in for each test. Saving the progress of two videos
 * adds an entry for each and sends one update form. Fetching the history asks for records below a
 * cursor id, adds them as entries and moves the cursor down to the lowest id received.
 */
package app.content;

import static app.content.CoreTestSupport.forms;
import static app.content.CoreTestSupport.pending;
import static app.content.CoreTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.categories.VideosFragment;

/** Watch progress (request 9) and the watch history fetched by pages (request 4). */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        CoreTestSupport.logIn(5);
    }

    private static WatchHistory.Entry entry(int index) {
        // entryAt returns a holder whose value is cast to an entry.
        return (WatchHistory.Entry) WatchHistory.entryAt(index).value;
    }

    @Test
    public void watchProgressIsKeptAndSent() throws Exception {
        Video first = new Video(new JSONObject(video(1)));
        Video second = new Video(new JSONObject(video(2)));
        // The previous video and its stop time come first, then the new video and its start time;
        // the new video becomes entry 0.
        VideosFragment.saveWatchProgress(first, 95.8f, second, 12.3f);

        assertEquals(2, WatchHistory.size());
        assertEquals(2, entry(0).video.getId());
        assertEquals(12.3f, entry(0).seconds, 0);
        assertEquals(95.8f, entry(1).seconds, 0);
        assertEquals("updateWatchHistory", forms.get(0).get("type"));
        assertEquals("1", forms.get(0).get("prev_vid"));
        // Times are sent as whole seconds that are cut, not rounded: 95.8 gives "95" and 12.3
        // gives "12".
        assertEquals("95", forms.get(0).get("stop_time"));
        assertEquals("2", forms.get(0).get("vid"));
        assertEquals("12", forms.get(0).get("start_time"));
        assertEquals("5", forms.get(0).get("uid"));
    }

    private static String record(long id, int videoId) {
        return "{\"id\":" + id + ",\"watched_at\":\"2024-05-01 10:00:00\",\"start_time\":30,\"video\":" + video(videoId) + "}";
    }

    @Test
    public void historyIsFetchedPageByPageBelowTheLowestId() {
        ApiClient.fetchWatchHistory(new Date(), WatchHistory.cursor);
        ApiRequestTask task = pending(4);
        // The first fetch uses Long.MAX_VALUE as its cursor, so no id limits it, and asks for at
        // most 30 records.
        assertTrue(task.url, task.url.contains("&belowID=" + Long.MAX_VALUE + "&maxRecords=30&=getWatchHistory&=5&=enc5"));
        task.onResult("[" + record(40, 1) + "," + record(38, 2) + "]");
        assertEquals(2, WatchHistory.size());
        // The cursor becomes 38, the lowest id received, and the next fetch asks below it.
        assertEquals(38, WatchHistory.cursor);
        assertTrue(WatchHistory.loaded);
        assertEquals(2, WatchHistory.changes.getValue().count);
        assertEquals(30f, entry(0).seconds, 0);

        ApiClient.fetchWatchHistory(new Date(), WatchHistory.cursor);
        task = pending(4);
        assertTrue(task.url, task.url.contains("&belowID=38&"));
        task.onResult("[" + record(21, 3) + "," + record(20, 1) + "]");
        // A second record of video 1 adds no entry, so four records give three entries, with video
        // 3 third.
        assertEquals(3, WatchHistory.size());
        assertEquals(20, WatchHistory.cursor);
        assertEquals(3, entry(2).video.getId());
    }
}
