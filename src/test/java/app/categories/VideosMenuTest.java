/*
 * Drives the main activity's bottom app bar menu with Robolectric and checks what each item does
 * for the selected category and for a playing video. Before each test, setUp resets the static
 * state as logged in, selects category 3, starts the activity, takes its home fragment and
 * delivers a page of three videos. pick runs a menu action and drains the main looper so that
 * dialogs and started activities appear. sharedText and dialogText then read the latest chooser
 * intent and the latest dialog. The player tests hand over the fake player before tapping a card,
 * because a tap made earlier is only kept pending.
 */
package app.categories;

import static app.categories.VideosScreenTest.logged;
import static app.categories.VideosScreenTest.submit;
import static app.categories.VideosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.content.SearchItem;
import app.content.SearchState;
import app.content.SearchTree;
import app.content.VideoList;
import app.input.MultiCallback;
import garvaRio.GlatTube.R;
import tube.glat.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VideosMenuTest {

    MainActivity activity;
    VideosFragment f;

    @Before
    public void setUp() throws Exception {
        // Logged in, so a tapped card plays instead of showing the must-register notice.
        reset(true);
        // Set before start(), so the screen that start() builds already has this category; the
        // share and info checks look for its name.
        SearchTree.selected = new SearchItem(new JSONObject("{\"id\":3,\"name\":\"Nature\"}"), null);
        activity = start().get();
        f = home(activity);
        // Videos with ids 1 to 3 and YouTube ids yt1 to yt3, so position 1 holds video 2.
        deliverPage(page(1, 3));
    }

    void pick(int itemId) {
        // performIdentifierAction returns false for an unhandled id, so a missing menu item fails
        // the test here.
        assertTrue(activity.bottomAppBar.getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String sharedText() {
        // getNextStartedActivity consumes the intent, so each share step must be read exactly once
        // and in order; the chooser wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String dialogText(int id) {
        // Only works when the latest dialog holds a TextView with this id; a missing view throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Job 7, list menu: share the app and the loaded category, and the category's info. */
    @Test
    public void listMenuSharesAndTellsCategory() {
        pick(R.id.app_share);
        assertTrue(sharedText().contains("https://app.example"));

        pick(R.id.category_share);
        assertTrue(sharedText().contains("'Nature'"));

        pick(R.id.category_info);
        assertEquals(activity.getString(R.string.category_info) + " Nature", dialogText(androidx.appcompat.R.id.alertTitle));
        assertTrue(dialogText(android.R.id.message).startsWith("3 "));
    }

    /** Job 7, player menu: share the video, its info, and the report form for it. */
    @Test
    public void playerMenuSharesInformsAndReports() {
        // The player must be ready first, or the tap would only be kept pending and no video would
        // be shown.
        playerReady(f);
        tap(f, 1);

        pick(R.id.video_share);
        assertTrue(sharedText().contains("https://app.example/v/?id=2"));

        pick(R.id.video_info);
        // The video's description, which video() builds as "About " plus the title.
        assertEquals("About Video 2", dialogText(android.R.id.message));

        // Clearing the log makes logged() see only the requests made by the report step.
        ShadowLog.clear();
        pick(R.id.video_report);  // the form asks the server for an earlier report of video 2 (request 200 + id)
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged("Request-ID=202"));
    }

    /** Job 7, block: confirming sends the request and removes the video from the list and the filter; an error reply is told. */
    @Test
    public void blockVideoRemovesItAndTellsServerError() {
        playerReady(f);
        // Every loaded title contains "video" (the filter ignores case), so the filter holds all
        // three videos and the block must shrink it too.
        submit(activity, "video");
        tap(f, 1);
        ShadowLog.clear();

        pick(R.id.video_block);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the block work that the confirm button posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("Request-ID=102"));
        // Three loaded minus the blocked one leaves 2 in the list, the filter and the adapter;
        // position 1 then moves from id 2 to id 3.
        assertEquals(2, VideoList.getVideoCount());
        assertEquals(2, SearchState.filtered.size());
        assertEquals(2, f.adapter.getItemCount());
        assertEquals(3, ((app.content.Video) f.adapter.getItem(1)).getId());

        // Hands an error reply for the block request (102) straight to a callback; the screen must
        // answer with the server-failure snackbar.
        new MultiCallback(8, f).handle("{\"status\":\"error\",\"code\":5,\"message\":\"no\"}", 102);
        assertEquals(activity.getString(R.string.server_op_failed), snackText(activity));
    }
}
