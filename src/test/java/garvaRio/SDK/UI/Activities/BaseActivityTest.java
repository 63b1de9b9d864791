/*
 * Checks that BaseActivity adds itself to the static BaseActivity.activities list while it is
 * alive and leaves it once destroyed. It also checks that the activity shows the layout whose id
 * comes in the ContentLayoutID extra.
 */
package garvaRio.SDK.UI.Activities;

import android.app.KeyguardManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garvaRio.GlatTube.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Compares by identity, so only this exact instance counts as registered.
     */
    private static boolean registered(BaseActivity activity) {
        for (BaseActivity live : BaseActivity.activities)
            if (live == activity)
                return true;
        return false;
    }

    @Test
    public void liveActivitiesAreRegisteredAndShowTheLayoutTheIntentNames() {
        // Locks the keyguard so the DismissKeyGuard extra runs against a locked screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra("ContentLayoutID", R.layout.history_sheet_dialog).putExtra("DismissKeyGuard", true);
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        BaseActivity activity = controller.get();
        // videosList belongs to history_sheet_dialog, so finding it shows that the layout named in
        // the extra was inflated.
        assertNotNull(activity.findViewById(R.id.videosList));
        assertTrue(registered(activity));

        // Running through pause, stop and destroy is what takes the activity out of the list.
        controller.pause().stop().destroy();
        assertFalse(registered(activity));
    }
}
