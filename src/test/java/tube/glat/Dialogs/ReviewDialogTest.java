/*
 * Tests the review flow on the main screen of a logged-in user named Dana Levi, which is started
 * fresh for each test and torn down after it. The first test goes through the real menu item,
 * dialogs and buttons. The second calls the activity's review callback directly. Signed request
 * forms, recorded by MainTestSupport, show whether a feedback mail went out: such a form carries
 * the user's full name under "replyToName".
 */
package tube.glat.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tube.glat.MainTestSupport.form;
import static tube.glat.MainTestSupport.forms;
import static tube.glat.MainTestSupport.idle;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.dialogs.TripleChoiceDialog;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.Activities.MainActivity;
import tube.glat.MainTestSupport;

/** The review flow: the review dialog's result, the rate-on-store dialog, the thank-you toast and the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDialogTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // This clears the recorded forms and the static request state left by earlier tests, so
        // form lookups and counts start empty.
        MainTestSupport.reset();
        MainTestSupport.logIn();
        controller = MainTestSupport.start(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void fiveStarAppReviewLeadsToTheStoreWithTheReviewCopied() {
        activity.bottomAppBar.getMenu().performIdentifierAction(R.id.rate_and_review, 0);
        // Idling lets the menu action commit the dialog fragment before it is looked up by its
        // tag.
        idle();
        ReviewDialog review = (ReviewDialog) activity.getSupportFragmentManager().findFragmentByTag("Review-Dialog");
        ((Spinner) review.dialogView.findViewById(R.id.review_type)).setSelection(1);
        ((RatingBar) review.dialogView.findViewById(R.id.rating_bar)).setRating(5);
        ((EditText) review.dialogView.findViewById(R.id.review)).setText("Clean and quick");
        ((AlertDialog) review.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handling run, including showing the store dialog.
        idle();

        assertEquals(1, AppPrefs.getAppState().getInt("UserReview_Count", 0));
        assertEquals(5, AppPrefs.getAppState().getInt("UserReview_Rating", 0));
        TripleChoiceDialog store = (TripleChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("Rate-on-Store-Dialog");
        assertNotNull(store);
        // A five-star app review sends no feedback mail until a choice is made in the store
        // dialog.
        assertNull(form("replyToName", "Dana Levi"));

        // The right-hand choice copies the review, opens the store page, counts the visit and
        // sends the mail, as checked below.
        store.contentView.findViewById(R.id.RightButton).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Clean and quick", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("market://details?id=garvaRio.GlatTube", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, AppPrefs.getAppState().getInt("UserReview_StoreCount", 0));
        // The mail body carries the review text that was typed into the dialog.
        assertTrue(form("replyToName", "Dana Levi").get("body").contains("Clean and quick"));
    }

    @Test
    public void otherReviewsGetAThankYouAndUnsentOnesNothing() {
        // Clearing here limits the count checked at the end to the calls in this test.
        forms.clear();
        // With the first argument false, nothing is counted, no toast is shown and no form is
        // signed.
        activity.onReviewSubmitted(false, 1, 5, "x", "", "");
        assertEquals(0, AppPrefs.getAppState().getInt("UserReview_Count", 0));

        activity.onReviewSubmitted(true, 1, 4, "Fine", "Dana", "");
        assertEquals(activity.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
        // Neither a four-star review of type 1 nor a five-star review of type 2 opens the store
        // dialog. In the first test, type 1 with five stars did.
        activity.onReviewSubmitted(true, 2, 5, "More shiurim", "", "");
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Rate-on-Store-Dialog"));
        assertEquals(2, AppPrefs.getAppState().getInt("UserReview_Count", 0));
        // Each of the two sent reviews produced one signed form.
        assertEquals(2, forms.size());
    }
}
