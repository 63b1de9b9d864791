/*
 * Checks that the category tree, requested as request 1 from the media URL, is built from the JSON
 * reply into two top-level items with nested children, announced once to a listener on
 * SearchTree.observable, and then found by id and by name.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The category tree: requested as request 1, built from the reply, and announced to its listeners. */
@RunWith(RobolectricTestRunner.class)
public class SearchTreeTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
    }

    @Test
    public void theCategoryTreeIsLoadedAndAnnounced() {
        ArrayList<Object> heard = new ArrayList<>();
        // The listener keeps each value the observable announces; the test expects exactly one
        // announcement, holding the very list stored in SearchTree.items.
        SearchTree.observable.addListener(heard::add);
        assertTrue(ApiClient.executeRequest(ApiClient.mediaUrl, 1, 1, null, null));
        CoreTestSupport.pending(1).onResult("[{\"id\":1,\"name\":\"Music\",\"sub\":[{\"id\":11,\"name\":\"Songs\"},"
                + "{\"id\":12,\"name\":\"Lessons\",\"womenonly\":\"on\"}]},{\"id\":2,\"name\":\"Stories\"}]");

        assertEquals(2, SearchTree.items.size());
        assertEquals(1, heard.size());
        assertSame(SearchTree.items, heard.get(0));
        // lookup finds id 12 one level down, and its parent link leads back to the top-level
        // "Music" item; "womenonly":"on" in the reply makes isWomenOnly true.
        SearchItem lessons = SearchTree.lookup(12, SearchTree.items);
        assertEquals("Lessons", lessons.getName());
        assertEquals("Music", lessons.parent.getName());
        assertTrue(lessons.isWomenOnly());
        // The shorter, upper-case "SONG" still finds "Songs", so the name search ignores case and
        // needs no whole-name match.
        assertEquals("Songs", SearchTree.search("SONG", SearchTree.items).get(0).getName());
    }
}
