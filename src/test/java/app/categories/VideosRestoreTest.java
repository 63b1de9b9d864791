/*
 * Recreates the main activity during playback through its ActivityController and checks that the
 * new home fragment restores the list and the player. Ten videos are loaded and video 2 is tapped.
 * The player then reports PLAYING at second 50, which is the position the restored player must
 * load.
 */
package app.categories;

import static app.categories.VideosTestSupport.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import tube.glat.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VideosRestoreTest {

    /** Job 9: a recreated screen keeps the list position and shows the player, which reloads the video at its second once ready. */
    @Test
    public void recreationRestoresListAndPlayer() {
        reset(true);
        ActivityController<MainActivity> controller = start();
        VideosFragment f = home(controller.get());
        deliverPage(page(1, 10));
        FakePlayer first = playerReady(f);
        tap(f, 1);
        first.report("yt2", 50f, PlayerState.PLAYING);

        // recreate() rebuilds the activity from its saved state; settle() lets the new instance's
        // first requests end.
        controller.recreate();
        settle();
        VideosFragment restored = home(controller.get());
        assertNotSame(f, restored);
        assertEquals(1, ((LinearLayoutManager) restored.videosList.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(restored.isPlayerVisible());

        // The new player is only handed over here, so the saved position (second 50) is loaded at
        // this step.
        FakePlayer player = playerReady(restored);
        assertEquals(Arrays.asList("load yt2 50.0"), player.calls);
    }
}
