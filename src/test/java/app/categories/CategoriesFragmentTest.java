/*
 * Drives the categories screen inside a MainActivity under Robolectric: it seeds an earlier
 * selection in SearchTree, opens the screen from the floating button, feeds the tree JSON through
 * ApiClient's default handler, then taps rows of the MultiLevelListView. The helpers idle the main
 * looper before reading rows, so the layout matches the adapter.
 */
package app.categories;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import app.content.ApiClient;
import app.content.SearchItem;
import app.content.SearchTree;
import app.content.VideoList;
import app.dialogs.DialogsTestSupport;
import tube.glat.Activities.MainActivity;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CategoriesFragmentTest extends DialogsTestSupport {

    /**
     * Idling first lets pending layout passes run, so getChildAt returns the current rows.
     */
    private static ListView rows(CategoriesFragment f) {
        idle();
        return f.levelListView.listView;
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.itemName)).getText().toString();
    }

    /**
     * Goes through the ListView's click path into MultiLevelListView.onItemClick; only laid-out
     * rows can be tapped.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    // Job 9: the categories screen waits with a spinner for the tree, opens it at the earlier
    // selection; a group tap closes and opens the group, a category tap selects it, loads its
    // videos and goes home.
    @Test
    public void treeOpensAtSelectionAndSelectsCategory() throws Exception {
        // Static tree state and listeners are cleared so nothing from an earlier test leaks in.
        SearchTree.items = null;
        SearchTree.observable.listeners.clear();
        // Path {0, 1} is the second child of the first top group, which becomes Choirs under Music
        // once the tree arrives.
        SearchTree.select(new SearchItem(new JSONObject("{\"id\":12}"), null), new Integer[] {0, 1});
        MainActivity activity = startMain();
        activity.floatingActionButton.performClick();
        idle();
        CategoriesFragment fragment = activity.categoriesFragment;
        assertTrue(activity.isCategoriesShown);
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());

        // The tree arrives as the reply to request 1.
        ApiClient.defaultHandler.handle("[{\"id\":1,\"name\":\"Music\",\"sub\":[{\"id\":11,\"name\":\"Songs\"},"
                + "{\"id\":12,\"name\":\"Choirs\"}]},{\"id\":2,\"name\":\"Talks\"}]", 1);
        ListView list = rows(fragment);
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
        // Music opened at the selection gives Music, Songs, Choirs, Talks, which puts Choirs at
        // index 2.
        assertEquals(4, list.getCount());
        assertEquals("Choirs", name(list, 2));
        assertSame(list.getChildAt(2), fragment.selectedItem);

        tap(list, 0);
        // The first tap closes Music, leaving Music and Talks; the next one reopens it.
        assertEquals(2, rows(fragment).getCount());
        tap(list, 0);
        assertEquals("Songs", name(rows(fragment), 1));
        tap(list, 1);
        assertEquals("Songs", SearchTree.selected.getName());
        // Songs is the first child of the first group, so the path becomes {0, 0}.
        assertArrayEquals(new Integer[] {0, 0}, SearchTree.selectionPath);
        assertEquals(11, VideoList.loadedCategoryId);
        idle();
        assertFalse(activity.isCategoriesShown);
        assertTrue(activity.homeFragment.isVisible());
    }
}
