/*
 * Tests MultiCallback, which is built from a number and a target. With 8 and the home
 * VideosFragment, the test feeds it JSON replies and reads the snackbar. With 4 and
 * RegisterActivity_GIS, the test hands it a PendingIntent through onSuccess and reads what the
 * activity started.
 */
package app.input;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.categories.VideosFragment;
import garvaRio.GlatTube.R;
import tube.glat.Activities.MainActivity;
import tube.glat.Activities.RegisterActivity_GIS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static search.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MultiCallbackTest {

    /**
     * Idles the main looper first so a snackbar posted by the handler is on screen, and returns
     * null when there is none.
     */
    private static String snackbarText(MainActivity activity) {
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The reply to the block-video request, handed to the handler that the block dialog's button gives it. */
    @Test
    public void blockVideoReplyReportsOnlyAServerError() {
        ActivityController<MainActivity> controller = start(true);
        MainActivity activity = controller.get();
        MultiCallback handler = new MultiCallback(8, (VideosFragment) activity.currentFragment());
        // A reply with status ok returns "OK" and shows no snackbar.
        assertEquals("OK", handler.handle("{\"status\":\"ok\"}", 102));
        assertNull(snackbarText(activity));
        // An error reply also returns "OK", but shows the server_op_failed text.
        assertEquals("OK", handler.handle("{\"status\":\"error\",\"code\":3,\"message\":\"denied\"}", 102));
        assertEquals(activity.getString(R.string.server_op_failed), snackbarText(activity));
        // The activity is taken through to destroy so its state does not outlive the test.
        controller.pause().stop().destroy();
    }

    /** The sign-in intent that Google Identity's task hands on is started for result 1. */
    @Test
    public void googleSignInIntentIsStartedForItsResult() {
        RegisterActivity_GIS register = Robolectric.buildActivity(RegisterActivity_GIS.class).setup().get();
        // FLAG_IMMUTABLE is passed because recent Android releases require a PendingIntent to
        // declare its mutability.
        PendingIntent signIn = PendingIntent.getActivity(register, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        new MultiCallback(4, register).onSuccess(signIn);
        // Robolectric records the last startIntentSenderForResult call, and the test checks both
        // its sender and its request code.
        ShadowActivity.IntentSenderRequest request = shadowOf(register).getLastIntentSenderRequest();
        assertEquals(signIn.getIntentSender(), request.intentSender);
        assertEquals(1, request.requestCode);
    }
}
