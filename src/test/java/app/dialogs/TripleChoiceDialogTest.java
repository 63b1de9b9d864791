package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tube.glat.Activities.MainActivity;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TripleChoiceDialogTest extends DialogsTestSupport {

    /** The store-rating prompt of the main screen, as a five-star review brings it up. */
    private static TripleChoiceDialog rateOnStore(MainActivity activity) {
        // Five stars brings up the store prompt. Idle runs the posted fragment transaction that
        // shows it.
        activity.onReviewSubmitted(true, 1, 5, "Great app", "Dan", "dan@mail.example");
        idle();
        // The prompt is looked up by its fragment tag, which is also how a recreated screen finds
        // it.
        return (TripleChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("Rate-on-Store-Dialog");
    }

    // Job 8: the prompt shows its title, message and three buttons (the host enlarges the right
    // one); a button closes it and the host is told which one.
    @Test
    public void tellsHostTheChosenButton() {
        MainActivity activity = startMain();
        Dialog dialog = rateOnStore(activity).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rate_on_store), text(dialog, R.id.title));
        assertTrue(text(dialog, R.id.text).startsWith("תודה על הדירוג הגבוה!"));
        assertEquals(activity.getString(R.string.not_now), text(dialog, R.id.LeftButton));
        // The enlarged right button is 18 sp. For example, a scaledDensity of 1.5 gives 27 px.
        assertEquals(18f * activity.getResources().getDisplayMetrics().scaledDensity,
                ((Button) dialog.findViewById(R.id.RightButton)).getTextSize(), 0.01f);

        // The middle button closes the prompt, and the host reacts to it with the thanks toast.
        dialog.findViewById(R.id.MidButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
    }

    // Recreated from a parcelled state (views, host and styled message are not serialized), the
    // dialog comes back with its texts, attached to the new host.
    @Test
    public void survivesRecreation() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        rateOnStore(first.get());
        // The state goes through a real Parcel, so only state that can be parcelled survives, as
        // when the process is killed.
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The first screen is destroyed before the second one is built, so the restored dialog
        // cannot reach it.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class, launcher())
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        idle();
        TripleChoiceDialog restored = (TripleChoiceDialog) second.getSupportFragmentManager().findFragmentByTag("Rate-on-Store-Dialog");
        // The restored dialog reports to the new screen, not to the destroyed one.
        assertSame(second, restored.listener);
        Dialog dialog = restored.getDialog();
        assertEquals(second.getString(R.string.rate_on_store), text(dialog, R.id.title));
        assertTrue(text(dialog, R.id.text).startsWith("תודה על הדירוג הגבוה!"));
        // The texts are rebuilt from the saved state, including the right button's label.
        assertEquals(second.getString(R.string.take_me_to_store), text(dialog, R.id.RightButton));
    }
}
