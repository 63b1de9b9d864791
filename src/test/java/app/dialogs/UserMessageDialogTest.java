/*
 * Tests UserMessageDialog: the version-expiry notice's texts, layout and store link, and how the
 * command given to its button decides between closing the dialog and opening a store page.
 */
package app.dialogs;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tube.glat.Activities.MainActivity;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserMessageDialogTest extends DialogsTestSupport {

    // Job 5: the expired-version notice (not closing) shows its whole texts; its button opens the store page.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void expiryNoticeOpensStore() {
        MainActivity activity = startMain();
        shadowOf(activity).clearNextStartedActivities();
        activity.checkVersionExpiry(false, false);
        UserMessageDialog dialog = (UserMessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.version_expired_dialog_title), text(dialog, R.id.title));
        assertEquals(activity.getString(R.string.version_expired_dialog_msg), text(dialog, R.id.msg_body));
        assertEquals(activity.getString(R.string.version_expired_dialog_button_text), text(dialog, R.id.close_button));
        // Runs the looper so that layout is done before text heights are measured.
        idle();
        for (int id : new int[] {R.id.title, R.id.msg_body}) {
            TextView view = dialog.findViewById(id);
            // The text's layout fits inside the view's height only if none of the text is cut off.
            assertTrue(view.getLayout().getHeight() <= view.getHeight());
        }

        dialog.findViewById(R.id.close_button).performClick();
        // The store intent is built from the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // The button's command: close (any case) or none closes; the store commands keep the dialog and
    // open the app's or the developer's store page.
    @Test
    public void buttonCommands() {
        MainActivity activity = startMain();
        shadowOf(activity).clearNextStartedActivities();
        // Both "Close" and a null command close the dialog without starting any activity, as
        // checked after the loop.
        for (String command : new String[] {"Close", null}) {
            UserMessageDialog d = new UserMessageDialog(activity, "t", "b", "ok", command, null);
            d.show();
            d.findViewById(R.id.close_button).performClick();
            assertFalse(d.isShowing());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A store command opens the developer's search page and leaves the dialog open.
        UserMessageDialog d = new UserMessageDialog(activity, "t", "b", "ok", "GoToStore/Dev", null);
        d.show();
        d.findViewById(R.id.close_button).performClick();
        assertEquals("market://search?q=pub:ExampleDev", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(d.isShowing());
    }
}
