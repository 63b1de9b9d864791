/*
 * Starts MainActivity with the land qualifier and delivers a two-item page to the home
 * VideosFragment. Once the player is ready, it taps the first item. It then switches to portrait
 * with configurationChange on the same controller and checks that the list layout, the player
 * height, and the bottom bar and floating button flip back. The helpers come from
 * VideosTestSupport.
 */
package app.youtube;

import static app.categories.VideosTestSupport.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.categories.VideosFragment;
import tube.glat.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    /** Job 8 (full screen): a wide screen plays in full screen with the bars hidden; turning narrow leaves it and shows them. */
    @Test
    @Config(qualifiers = "land")
    public void wideScreenPlaysFullScreenUntilTurnedNarrow() {
        reset(true);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        VideosFragment f = home(activity);
        deliverPage(page(1, 2));
        // In landscape, the video list is laid out as a grid.
        assertTrue(f.videosList.getLayoutManager() instanceof GridLayoutManager);
        playerReady(f);

        tap(f, 0);
        assertTrue(f.fullScreenHelper.isFullScreen);
        // In full screen, the player's height is MATCH_PARENT. After turning narrow, it goes back
        // to WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, f.playerView.getLayoutParams().height);
        // The bottom bar is scrolled down, which hides it, and the floating button is hidden with
        // it.
        assertTrue(activity.bottomAppBar.getBehavior().isScrolledDown());
        assertTrue(activity.floatingActionButton.isOrWillBeHidden());

        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        // The same fragment f is checked after the change, so the new orientation reaches the
        // existing fragment.
        assertFalse(f.videosList.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(f.fullScreenHelper.isFullScreen);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, f.playerView.getLayoutParams().height);
        assertTrue(f.isPlayerVisible());
        assertTrue(activity.bottomAppBar.getBehavior().isScrolledUp());
        assertTrue(activity.floatingActionButton.isOrWillBeShown());
    }
}
