/*
 * Checks the account dialog of a logged-in user: its texts, and what its log-out button clears and
 * opens.
 */
package app.dialogs;

import org.junit.Test;

import app.content.UserSettings;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;
import tube.glat.Activities.RegisterActivity_GSI;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoggedUserDialogTest extends DialogsTestSupport {

    // Job 1: the account dialog shows the Google user; log out signs out of Google, clears the login
    // and the filters, closes and opens the register screen.
    @Test
    public void showsAccountAndLogsOut() {
        MainActivity activity = startMain();
        // Cleared so that the activity read at the end can only be the one started by log-out.
        shadowOf(activity).clearNextStartedActivities();
        // The non-null Google id marks the user as a Google user, and the helper stores the user
        // as male, which the title check expects.
        logIn("g-1");
        // Sets a filter so the test can see log-out remove it from the "video_filters" preference
        // set.
        UserSettings.setVideoFilter("ContainsWoman", true);
        LoggedUserDialog dialog = new LoggedUserDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.male_user_connected), text(dialog, R.id.title));
        assertEquals("Dan Levi", text(dialog, R.id.user_full_name));
        assertEquals("dan@mail.example", text(dialog, R.id.user_email));
        assertTrue(text(dialog, R.id.login_duration).contains("מחובר ברצף"));

        dialog.findViewById(R.id.log_out).performClick();
        assertFalse(UserSettings.isLoggedIn());
        assertFalse(AppPrefs.userPrefs().getStringSet("video_filters", null).contains("ContainsWoman"));
        assertFalse(dialog.isShowing());
        assertEquals(RegisterActivity_GSI.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
