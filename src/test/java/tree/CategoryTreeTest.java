/*
 * Checks how the category tree screen draws its rows. Each test starts MainActivity signed in and
 * hands the TREE sample to ApiClient's default handler as the reply to request 1, which gives
 * SearchTree.items its nodes. openTree taps the FAB to switch to CategoriesFragment, then lays out
 * its list at 480 by 4000 so the rows are bound and measured. The test selects a leaf before
 * opening the tree, so the group holding that leaf is drawn opened.
 */
package tree;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.categories.CategoriesFragment;
import app.content.ApiClient;
import app.content.SearchTree;
import garvaRio.GlatTube.R;
import tube.glat.Activities.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static search.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class CategoryTreeTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void begin() {
        controller = start(true);
        activity = controller.get();
        // The tree has to exist before a test selects a node or opens the screen, so the reply is
        // handled here rather than inside each test.
        ApiClient.defaultHandler.handle(TREE, 1);
    }

    @After
    public void finish() {
        // Every test starts a fresh activity, and start() clears the static state it shares, so
        // each one is torn down fully here.
        controller.pause().stop().destroy();
    }

    /** The categories button switches the home screen to the category tree. */
    private ListView openTree() {
        activity.floatingActionButton.performClick();
        idle();
        // After the idle, the current fragment must be the tree screen, or this cast fails.
        ListView list = ((CategoriesFragment) activity.currentFragment()).levelListView.listView;
        layout(list);
        return list;
    }

    @Test
    public void rowsShowNameArrowDepthBeamsAndTheSelection() {
        // The path {0, 0} means the first top-level node and then its first child, which matches
        // the node passed in.
        SearchTree.select(SearchTree.items.get(0).getChildren().get(0), new Integer[]{0, 0});
        ListView list = openTree();
        // Animals is open because it holds the selection, and Music has no children, so the four
        // rows are Animals, Cats, Dogs and Music.
        assertEquals(4, list.getChildCount()); // the selection's group is opened: Animals, Cats, Dogs, Music
        View animals = list.getChildAt(0), cats = list.getChildAt(1);
        assertEquals("Animals", ((TextView) animals.findViewById(R.id.itemName)).getText().toString());
        ImageView arrow = animals.findViewById(R.id.itemArrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // An opened group shows the arrow_up drawable, and the leaf Cats has no arrow at all.
        assertEquals(R.drawable.arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, cats.findViewById(R.id.itemArrow).getVisibility());
        // The selected row and an unselected row must carry different solid colors.
        assertEquals(0xFFAE5E0F, ((ColorDrawable) cats.getBackground()).getColor());
        assertEquals(0xFF2A2A2A, ((ColorDrawable) animals.getBackground()).getColor());

        Resources res = activity.getResources();
        // Each depth adds one beam width plus one offset on top of the row padding. Depth 1
        // measures padding + (beam + offset), and depth 2 measures padding + 2 × (beam + offset).
        // Math.round matches the whole-pixel measured width.
        float beamAndOffset = res.getDimension(R.dimen.level_beam_view_default_beam_width) + res.getDimension(R.dimen.level_beam_view_default_beams_offset);
        float padding = res.getDimension(R.dimen.level_beam_view_default_row_padding);
        assertEquals(Math.round(padding + beamAndOffset), animals.findViewById(R.id.itemLevelBeam).getMeasuredWidth());
        assertEquals(Math.round(padding + beamAndOffset * 2), cats.findViewById(R.id.itemLevelBeam).getMeasuredWidth());
    }
}
