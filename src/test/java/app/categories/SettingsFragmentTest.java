/*
 * Opens settings from the bottom bar menu, finds the SettingsFragment among the activity's
 * fragments and checks each preference's target before and after a server reply with user data,
 * then leaves with back. The click helper performs a preference click, idles, and returns the
 * activity start that the shadow recorded, which is null when the click opened a dialog instead.
 */
package app.categories;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.content.ApiClient;
import app.content.UserSettings;
import app.dialogs.DialogsTestSupport;
import app.dialogs.LoggedUserDialog;
import app.dialogs.WhatsNewDialog;
import garvaRio.SDK.UI.Activities.WebBrowsingActivity;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;
import tube.glat.Activities.RegisterActivity_GSI;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends DialogsTestSupport {

    private static Intent click(MainActivity activity, SettingsFragment f, String key) {
        f.findPreference(key).performClick();
        idle();
        // Taking the next started activity consumes it, so each check sees only the start caused
        // by its own click.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Job 10: the settings screen (from the menu) hides the bars and stores its defaults without an
    // "applies on next run" notice; the user entry follows the login state, about opens the in-app
    // browser, the version entry opens What's New without the checkbox; a filter change from the
    // server rebuilds it with its click handlers; back leaves it and shows the bars again.
    @Test
    public void entriesWorkBeforeAndAfterRebuild() {
        MainActivity activity = startMain();
        // Starts made while the activity came up are dropped, so the first click is not matched
        // against them.
        shadowOf(activity).clearNextStartedActivities();
        // Registering the app's listener lets preference writes reach UserSettings as they do at
        // runtime.
        AppPrefs.userPrefs().registerOnSharedPreferenceChangeListener(UserSettings.settingsListener);
        activity.bottomAppBar.getMenu().performIdentifierAction(R.id.app_settings, 0);
        idle();
        SettingsFragment f = null;
        // The test holds no fragment reference, so the fragment is found by its type.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof SettingsFragment) f = (SettingsFragment) fragment;
        assertEquals(View.GONE, activity.bottomAppBar.getVisibility());
        assertEquals(View.GONE, activity.floatingActionButton.getVisibility());
        // The default cache size is written when the screen opens; 0 would mean no default was
        // stored.
        assertEquals(100, AppPrefs.userPrefs().getInt("mem_cache_max_size", 0));
        // A single child in the content frame shows nothing was laid over the screen.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        Preference user = f.findPreference("user");
        assertEquals(activity.getString(R.string.not_connected), user.getTitle().toString());
        // Signed out, the user entry leads to the register activity.
        assertEquals(RegisterActivity_GSI.class.getName(), click(activity, f, "user").getComponent().getClassName());
        assertEquals(WebBrowsingActivity.class.getName(), click(activity, f, "about").getComponent().getClassName());
        assertTrue(f.findPreference("app_ver_info").getSummary().toString().contains("2.0.2"));
        click(activity, f, "app_ver_info");
        WhatsNewDialog whatsNew = (WhatsNewDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, whatsNew.findViewById(R.id.do_not_show_again_checkbox).getVisibility());
        whatsNew.dismiss();

        // Once logged in, the reply to request 3 rebuilds the screen, and the user entry then
        // takes its title and summary from the account.
        logIn(null);
        ApiClient.defaultHandler.handle("{\"status\":\"ok\",\"user\":{}}", 3);
        idle();
        user = f.findPreference("user");
        assertEquals("Dan Levi", user.getTitle().toString());
        assertEquals(activity.getString(R.string.email_account) + ": dan@mail.example", user.getSummary().toString());
        // The version summary and the about target surviving the rebuild show that the entries and
        // their click handlers were set up again.
        assertTrue(f.findPreference("app_ver_info").getSummary().toString().contains("2.0.2"));
        assertEquals(WebBrowsingActivity.class.getName(), click(activity, f, "about").getComponent().getClassName());
        // Signed in, the user entry opens a dialog rather than starting an activity.
        click(activity, f, "user");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoggedUserDialog);

        // Back removes the settings screen and brings the bars and home back.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.bottomAppBar.getVisibility());
        assertTrue(activity.homeFragment.isVisible());
    }
}
