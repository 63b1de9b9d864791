package app.content;

import static app.content.CoreTestSupport.forms;
import static app.content.CoreTestSupport.pending;
import static app.content.CoreTestSupport.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server search of a phrase: pages, a new search aborting the running one, and replies for another phrase. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
    }

    /** As the search sheet submits a phrase: its result set becomes current and cached, then the search is sent. */
    private static ResultSet submit(String phrase) {
        ResultSet results = new ResultSet(phrase);
        SearchResults.cache.put(phrase, results);
        SearchResults.current = results;
        // Search always uses request slot 5.
        assertTrue(ApiClient.searchVideos(phrase, results.limit, results.offset));
        return results;
    }

    private static String reply(String phrase, String videos) {
        return "{\"phrase\":\"" + phrase + "\",\"videos\":" + videos + "}";
    }

    @Test
    public void searchesAPhrasePageByPage() {
        // A failed page is published as no change (the sheet hides its loading bar), and can be asked for again:
        ResultSet cats = submit("cats");
        pending(5).onResult(null);
        assertEquals(0, SearchResults.changes.getValue().count);
        // The failed page is asked for again at the same offset, so the request is still for page
        // 0.
        assertTrue(ApiClient.searchVideos("cats", cats.limit, cats.offset));
        assertEquals("search", forms.get(1).get("type"));
        assertEquals("cats", forms.get(1).get("phrase"));
        assertEquals("0", forms.get(1).get("Page"));
        pending(5).onResult(reply("cats", videos(1, 50)));
        assertEquals(50, cats.size());
        assertFalse(cats.complete);
        assertEquals(50, SearchResults.changes.getValue().count);

        assertTrue(ApiClient.searchVideos("cats", cats.limit, cats.offset));
        // After 50 results, the next request asks for page 1.
        assertEquals("1", forms.get(2).get("Page"));
        // A page of 4, less than a full 50, marks the set complete. The change covers results 50
        // to 53.
        pending(5).onResult(reply("cats", videos(51, 4)));
        assertEquals(54, cats.size());
        assertTrue(cats.complete);
        assertEquals(50, SearchResults.changes.getValue().start);
        assertEquals(4, SearchResults.changes.getValue().count);
    }

    @Test
    public void aNewSearchAbortsTheRunningOneAndStaleResultsGoToTheCache() {
        ResultSet cats = submit("cats");
        // The first task is taken before the next submit replaces it in the slot.
        ApiRequestTask first = (ApiRequestTask) ApiClient.pendingTasks[5];
        ResultSet dogs = submit("dogs");
        assertTrue(first.cancelled);
        ApiRequestTask second = pending(5);
        assertNotSame(first, second);
        // The slot stays active for the new search.
        assertTrue(ApiClient.ongoingRequests[5]);

        // Results for the previous phrase are kept in its cached set, and not published:
        SearchResults.changes.setValue(null);
        ApiClient.defaultHandler.handle(reply("cats", videos(1, 2)), 5);
        assertEquals(2, cats.size());
        assertNull(SearchResults.changes.getValue());
        // A phrase with no cached set is dropped.
        ApiClient.defaultHandler.handle(reply("birds", videos(1, 2)), 5);
        assertNull(SearchResults.changes.getValue());

        second.onResult(reply("dogs", videos(9, 1)));
        assertEquals(1, dogs.size());
        assertEquals(1, SearchResults.changes.getValue().count);
        // Only the current search's reply clears the slot.
        assertFalse(ApiClient.ongoingRequests[5]);
    }
}
