package app.dialogs;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.content.Video;
import tube.glat.Activities.MainActivity;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The replies are handed in before the looper runs: the blank server's null replies land in @After.
public class VideoReportDialogTest extends DialogsTestSupport {

    /** The report dialog as the video screen's menu opens it for video 5 (60 s, at 12.5 s). */
    private static VideoReportDialog open() throws Exception {
        // Builds the dialog by hand rather than through the menu, so each field the dialog reads
        // is set before show().
        MainActivity activity = startMain();
        VideoReportDialog report = new VideoReportDialog(activity);
        // "PT1M" is an ISO 8601 duration of one minute, which agrees with the 60 s set as
        // videoDuration below.
        report.video = new Video(new JSONObject("{\"id\":5,\"containswoman\":\"off\",\"duration\":\"PT1M\"}"));
        // The limit a reference time is checked against: 2:00 (120 s) in the bad-time test is past
        // it.
        report.videoDuration = 60;
        // An empty form starts at this time: 12.5 s shows as "12.5" in the seconds field.
        report.refTime = 12.5f;
        report.show();
        return report;
    }

    /** The user picks a reason in the spinner. */
    private static void choose(VideoReportDialog report, int position) {
        report.typeSpinner.setSelection(position);
        // The listener is also called directly, so the dialog reacts to the pick at once rather
        // than whenever the spinner reports the change.
        report.typeSpinner.getOnItemSelectedListener().onItemSelected(report.typeSpinner, null, position, position);
    }

    private static String alert() {
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    // Job 7: the lookup shows "please wait"; "none" opens an empty form at the current time; the
    // action button sends the report and closes; the "new" reply thanks with the report's id.
    @Test
    public void reportsVideo() throws Exception {
        VideoReportDialog report = open();
        assertEquals(report.getContext().getString(R.string.please_wait), report.titleView.getText().toString());
        assertEquals(View.GONE, report.reportForm.getVisibility());

        // Handler 0 takes the reply to the lookup. 205 is the request id, and it comes back as
        // "Request-ID=205" in the sent form.
        new CallbackAdapter(report, 0).handle("{\"status\":\"none\"}", 205);
        assertEquals(View.VISIBLE, report.reportForm.getVisibility());
        assertEquals(report.getContext().getString(R.string.video_report), report.titleView.getText().toString());
        assertEquals("דווח", report.actionButton.getText().toString());
        assertEquals("12.5", report.secondsInput.getText().toString());

        choose(report, 3);
        report.extraInfoInput.setText("near the end");
        report.actionButton.performClick();
        assertFalse(report.dialog.isShowing());
        assertTrue(sent("Request-ID=205", "rep_type", "ref_time"));

        // Handler 1 takes the reply to the sent report. Only the report's id from that reply
        // reaches the message.
        new CallbackAdapter(report, 1).handle("{\"status\":\"new\",\"report\":{\"id\":31}}", 205);
        assertTrue(alert().contains("31"));
    }

    // An active earlier report gives a fresh form whose cancel button only closes; any other
    // earlier report is loaded for editing, with a delete option first that sends the deletion.
    @Test
    public void existingReports() throws Exception {
        VideoReportDialog report = open();
        new CallbackAdapter(report, 0).handle("{\"status\":\"existing\",\"report\":{\"status\":\"Active\"}}", 205);
        assertEquals("דווח", report.actionButton.getText().toString());
        report.cancelButton.performClick();
        assertFalse(report.dialog.isShowing());
        assertFalse(sent("rep_type"));

        report = open();
        new CallbackAdapter(report, 0).handle("{\"status\":\"existing\",\"report\":{\"status\":\"Pending\",\"video_id\":5,"
                + "\"reason\":\"המיקום לא מתאים\",\"extra_info\":\"bad place\",\"ref_time\":83400}}", 205);
        assertEquals("עריכת דיווח קודם", report.titleView.getText().toString());
        assertEquals("עדכן", report.actionButton.getText().toString());
        assertEquals("המיקום לא מתאים", report.typeSpinner.getSelectedItem());
        assertEquals("bad place", report.extraInfoInput.getText().toString());
        // ref_time is in milliseconds: 83400 ms is 83.4 s, which is 1 minute and 23.4 seconds.
        assertEquals("1", report.minutesInput.getText().toString());
        assertEquals("23.4", report.secondsInput.getText().toString());

        // Position 0 is the delete entry. It is first only on a form loaded for editing.
        choose(report, 0);
        assertEquals("** מחק דיווח **", report.typeSpinner.getSelectedItem());
        assertEquals(View.VISIBLE, report.actionButton.getVisibility());
        report.actionButton.performClick();
        assertFalse(report.dialog.isShowing());
        new CallbackAdapter(report, 0).handle("{\"status\":\"deleted\"}", 205);
        assertEquals("הדיווח הוסר מהמערכת.", alert());
    }

    // A time past the video's end is refused with a snackbar and nothing is sent; a server error
    // shows its codes; an empty reply closes the form and says the server is unavailable.
    @Test
    public void badTimeAndFailedReplies() throws Exception {
        VideoReportDialog report = open();
        new CallbackAdapter(report, 0).handle("{\"status\":\"none\"}", 205);
        choose(report, 4);
        // 2 minutes and 0 seconds is 120 s, past the 60 s video, so the send is refused.
        report.minutesInput.setText("2");
        report.secondsInput.setText("0");
        report.actionButton.performClick();
        assertTrue(snackbarPending("זמן היחוס שצויין גדול מאורכו הכולל של הסרטון"));
        assertTrue(report.dialog.isShowing());
        assertFalse(sent("rep_type"));

        // The message and the internal error number are both expected in the alert.
        new CallbackAdapter(report, 1).handle("{\"status\":\"error\",\"code\":3,\"message\":\"db down\",\"internalErrNo\":77}", 205);
        assertTrue(alert().contains("77") && alert().contains("db down"));

        // An empty reply counts as no connection, not as an error reply.
        new CallbackAdapter(report, 1).handle("", 205);
        assertFalse(report.dialog.isShowing());
        assertTrue(alert().startsWith("חיבוריות לשרת אינה זמינה"));
    }
}
