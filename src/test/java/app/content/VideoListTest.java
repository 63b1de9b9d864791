/*
 * Tests VideoList's page loading over request 2. Each test calls loadVideos, takes the running
 * task with pending(2), checks its URL and hands it a JSON reply, then reads the list, the range
 * published on videosChanged and the category cache. The result of loadVideos tells whether a
 * request was started. It is false when a page is already running, when the category is already
 * loaded or cached, or when its last page came back partial.
 */
package app.content;

import static app.content.CoreTestSupport.pending;
import static app.content.CoreTestSupport.video;
import static app.content.CoreTestSupport.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import app.util.DateUtils;
import prefs.AppPrefs;

/** Loading the videos of a category page by page, recent videos, the category cache and the user's filters. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
    }

    @Test
    public void loadsAPageOfACategoryAndPublishesIt() {
        assertTrue(VideoList.loadVideos(7, false));
        ApiRequestTask task = pending(2);
        // Page size 50 and page 0; with no user logged in, uid is -1.
        assertTrue(task.url, task.url.contains("?=7&=50&Page=0&unique=false&uid=-1"));

        task.onResult(videos(1, 50));
        assertEquals(50, VideoList.getVideoCount());
        assertEquals("yt1", VideoList.getVideo(0).getVideoId());
        // The first page publishes the range start 0, count 50, and the category is put in the
        // cache.
        assertEquals(0, VideoList.videosChanged.getValue().start);
        assertEquals(50, VideoList.videosChanged.getValue().count);
        assertTrue(VideoList.cache.indexOfKey(7, true) >= 0);
        assertFalse(ApiClient.ongoingRequests[2]);
    }

    @Test
    public void recentVideosAreLimitedToTheMaxAge() {
        AppPrefs.userPrefs().edit().putInt("recent_videos_max_age", 10).commit();
        CoreTestSupport.logIn(4);
        // With a max age of 10, the URL for category -1 asks for unique videos from the date 10
        // days back, in yyyy-MM-dd form and followed by a "+"; the logged-in user's id and stored
        // "enc4" end the URL.
        assertTrue(VideoList.loadVideos(-1, false));
        Calendar oldest = new GregorianCalendar();
        oldest.add(Calendar.DAY_OF_MONTH, -10);
        String url = pending(2).url;
        assertTrue(url, url.contains("unique=true&oldestDate=" + DateUtils.format(oldest.getTime(), "yyyy-MM-dd") + "+"));
        assertTrue(url, url.endsWith("&uid=4&=enc4"));
    }

    @Test
    public void aCachedCategorySwitchesWithoutARequest() {
        VideoList.loadVideos(7, false);
        pending(2).onResult(videos(1, 50));
        VideoList.loadVideos(9, false);
        pending(2).onResult(videos(100, 2));

        // Category 7 is cached, so switching back to it starts no request, restores its first
        // video and publishes ChangeRange.CLEARED rather than a range.
        assertFalse(VideoList.loadVideos(7, false));
        assertNull(ApiClient.pendingTasks[2]);
        assertEquals(7, VideoList.loadedCategoryId);
        assertEquals("yt1", VideoList.getVideo(0).getVideoId());
        assertSame(ChangeRange.CLEARED, VideoList.videosChanged.getValue());

        // Paging goes on from the cached pages:
        assertTrue(VideoList.loadVideos(7, true));
        assertTrue(pending(2).url.contains("&Page=1&"));
    }

    @Test
    public void pagesFollowUntilAPartialOneAndARunningPageIsNotRequestedTwice() {
        assertTrue(VideoList.loadVideos(7, false));
        // Page 0 is still running, so asking for the next page starts nothing.
        assertFalse(VideoList.loadVideos(7, true));
        pending(2).onResult(videos(1, 50));

        // The first page of 7 is already loaded, so loading it from the start again sends nothing.
        assertFalse(VideoList.loadVideos(7, false));
        assertTrue(VideoList.loadVideos(7, true));
        pending(2).onResult(videos(51, 3));
        assertEquals(53, VideoList.getVideoCount());
        assertEquals(50, VideoList.videosChanged.getValue().start);
        assertEquals(3, VideoList.videosChanged.getValue().count);
        // The page of 3 was partial, being under 50, so no further page is requested; it was
        // published as start 50, count 3.
        assertFalse(VideoList.loadVideos(7, true));

        // A failed page is published as no change, and can be asked for again:
        VideoList.loadVideos(8, false);
        // A null result is a failed page: a count of 0 is published, and paging category 8 can
        // start again.
        pending(2).onResult(null);
        assertEquals(0, VideoList.videosChanged.getValue().count);
        assertTrue(VideoList.loadVideos(8, true));
    }

    @Test
    public void videosTheUsersFiltersExcludeAreRemoved() throws Exception {
        String json = "[" + video(1) + ","
                + video(2).replace("\"womenonly\":\"off\"", "\"womenonly\":\"on\"") + ","
                + video(3).replace("\"containswoman\":\"off\"", "\"containswoman\":\"on\"") + ","
                + video(4).replace("\"nonreligiousproducers\":\"off\"", "\"nonreligiousproducers\":\"on\"") + ","
                + "{\"id\":5}]";

        // No filter allowed: only the video with every property off stays (a missing property counts as on).
        VideoList.loadVideos(7, false);
        // With no filter allowed, videos 2, 3 and 4 each have one property on and video 5 lacks
        // all of them, so only video 1 stays.
        pending(2).onResult(json);
        assertEquals(1, VideoList.getVideoCount());
        assertEquals(1, VideoList.getVideo(0).getId());

        AppPrefs.userPrefs().edit().putStringSet("video_filters", new HashSet<>(Arrays.asList("ContainsWoman"))).commit();
        // The result counts the videos removed: with ContainsWoman allowed, videos 1 and 3 stay
        // and 2, 4 and 5 go, giving 3.
        assertEquals(3, VideoList.filterVideos(VideoList.parseVideos(new JSONArray(json))));

        AppPrefs.userPrefs().edit().putStringSet("video_filters", new HashSet<>(Arrays.asList("WomenOnly", "ContainsWoman", "NRP"))).commit();
        // With all three filters allowed nothing is removed, video 5 included.
        assertEquals(0, VideoList.filterVideos(VideoList.parseVideos(new JSONArray(json))));
    }
}
