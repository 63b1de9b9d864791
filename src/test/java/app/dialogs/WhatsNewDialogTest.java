package app.dialogs;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import prefs.AppPrefs;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WhatsNewDialogTest extends DialogsTestSupport {

    // Job 6: the first start of the version shows What's New with the bundled text; "don't show
    // again" is stored on close, and the next start reads it and shows nothing.
    @Test
    public void shownOnFirstStartUntilOptedOut() {
        startMain();
        WhatsNewDialog dialog = (WhatsNewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.body).startsWith("מה חדש בגרסה 2.0.2"));
        // The version code, 202, is stored as soon as the dialog shows, before the user closes it.
        assertEquals(202, AppPrefs.getAppPrefs().getInt("WhatsNew_LastVersion", -1));

        ((CheckBox) dialog.findViewById(R.id.do_not_show_again_checkbox)).setChecked(true);
        dialog.findViewById(R.id.close_button).performClick();
        // The looper is run so that anything the close click posted has happened before the flag
        // is read.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(AppPrefs.getAppPrefs().getBoolean("WhatsNew_Show", true));
        startMain();
        // Across both starts only one What's New is shown: the second start read the stored
        // opt-out.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WhatsNewDialog).count());
    }

    // Due: each start of the version until opted out, again on a newer version than the one it was
    // last shown for, and not after an update from a 2.x version.
    @Test
    public void dueRules() {
        startMain();
        SharedPreferences prefs = AppPrefs.getAppPrefs();
        assertTrue(WhatsNewDialog.shouldShowWhatsNew());
        prefs.edit().putBoolean("WhatsNew_Show", false).commit();
        assertFalse(WhatsNewDialog.shouldShowWhatsNew());
        // The version last shown is now older than 202, so the dialog is due again despite the
        // opt-out.
        prefs.edit().putInt("WhatsNew_LastVersion", 201).commit();
        assertTrue(WhatsNewDialog.shouldShowWhatsNew());
        // An earlier 1.x entry in the history still leaves it due.
        prefs.edit().putString("VersionHistory", "150(1.5.0) on 01/Jan/2024; 202(2.0.2) on 02/Jan/2024").commit();
        assertTrue(WhatsNewDialog.shouldShowWhatsNew());
        // The entry before 202 is a 2.x version, so it is not due, even though 201 is older than
        // 202.
        prefs.edit().putString("VersionHistory", "201(2.0.1) on 01/Jan/2024; 202(2.0.2) on 02/Jan/2024").commit();
        assertFalse(WhatsNewDialog.shouldShowWhatsNew());
    }

    // The text of the remote preference replaces the bundled one.
    @Test
    public void remoteBodyWins() {
        // Set before the start, because the dialog reads the body when it is built. The markup is
        // rendered, so only the text is compared.
        AppPrefs.getRemoteConfig().edit().putString("whats_new_msg_body", "<b>Remote news</b>").commit();
        startMain();
        assertEquals("Remote news", text(ShadowDialog.getLatestDialog(), R.id.body));
    }
}
