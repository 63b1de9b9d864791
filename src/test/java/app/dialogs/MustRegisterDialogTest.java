package app.dialogs;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.content.Video;
import tube.glat.Activities.MainActivity;
import tube.glat.Activities.RegisterActivity_GSI;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MustRegisterDialogTest extends DialogsTestSupport {

    // Job 2: playing a video while logged out shows the notice; its login button closes it and
    // opens the register screen, and the closed notice may be shown again.
    @Test
    public void loginButtonOpensRegister() throws Exception {
        MainActivity activity = startMain();
        // Clears the register screen opened by the logged-out start, so the one checked below
        // comes from the notice.
        shadowOf(activity).clearNextStartedActivities();
        // Play is refused while logged out, and the flag records that the notice is up.
        assertFalse(activity.homeFragment.requestPlay(new Video(new JSONObject("{\"id\":5}")), 0, 0));
        MustRegisterDialog dialog = (MustRegisterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && activity.homeFragment.loginDialogShown);

        dialog.findViewById(R.id.login_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The flag is cleared on close, so a later refused play can show the notice again.
        assertFalse(activity.homeFragment.loginDialogShown);
        assertEquals(RegisterActivity_GSI.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
