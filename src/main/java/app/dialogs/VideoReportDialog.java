/*
 * Builds a dialog for reporting a video, asking the server for an earlier report and then showing
 * a form for the reason, free text and an optional reference time. show() either opens the form
 * directly when overwrite is set or shows a loading bar and sends a lookup through
 * ApiClient.reportVideo. processServerResponse reads the JSON reply's status, fills the form and
 * wires its buttons, or shows a separate result dialog. submitReport reads the form, checks the
 * reference time against the video length and sends it. The fields filled by setContent and read
 * by fillFields carry the previous report's values into the form.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

import app.content.ApiClient;
import app.content.UserSettings;
import app.content.Video;
import app.listeners.DismissOnClickListener;
import logging.Logger;
import alert.DialogBuilder;
import app.ui.SnackbarHelper;

/**
 * An AlertDialog.Builder subclass whose dialog view is inflated and bound once in the constructor,
 * so every widget field is non-null from then on.
 */
public final class VideoReportDialog extends DialogBuilder {
  /**
   * Static, so every instance and the spinner adapter share one array; fillFields and
   * onReportTypeSelected find entries by exact text, and the woman entry and the entry at index 0
   * are matched literally elsewhere.
   */
  public static final String[] reportTypes = {
      "** בחר סיבה **",
      "סרטון לא פעיל",
      "אשה בלבוש צנוע",
      "לבוש שאינו צנוע",
      "תוכן בלתי ראוי",
      "המיקום לא מתאים",
      "אחר"
  };

  public ViewGroup reportForm;
  public ProgressBar loadingBar;
  /**
   * Root of the inflated layout, also used as the anchor view for every snackbar.
   */
  public View dialogView = null;
  public TextView titleView;
  public Spinner typeSpinner;
  public EditText extraInfoInput;
  public View timestampLayout;
  public EditText hoursInput, minutesInput, secondsInput;
  public Button actionButton, cancelButton;

  //region extra data
  public boolean overwrite = false;
  /**
   * Must be set before show() is called. Without it show() returns null and nothing is shown.
   */
  public Video video = null;
  /**
   * Previous report's reason text, mapped back to a spinner entry by exact match in fillFields.
   */
  public String reason = null;
  public String extraInfo = null;
  /**
   * Length in seconds used to bound the reference time; -1 makes submitReport derive it from the
   * video's own duration.
   */
  public float videoDuration = -1;
  /**
   * Previous reference time in seconds; a negative value leaves the three time inputs empty.
   */
  public float refTime = -1;
  //endregion

  public VideoReportDialog(MainActivity activity) {
    super(activity);
    // Inflating here, before any show(), lets callers set fields and call fillFields on a ready
    // view.
    setupViews();
  }

  @Override
  public final AlertDialog show() {
    // No video means no ID for the request, so nothing is built or shown.
    if (video == null) return null;
    if (overwrite) {
      loadingBar.setVisibility(View.GONE);
      reportForm.setVisibility(View.VISIBLE);
      titleView.setText(R.string.video_report);
      fillFields();
    } else {
      reportForm.setVisibility(View.GONE);
      loadingBar.setVisibility(View.VISIBLE);
      titleView.setText(R.string.please_wait);
      // The request id is the video id offset by 200, so video 5 gives 205. submitReport uses the
      // same scheme.
      final int requestID = 200 + video.getId();
      // A null reason turns the call into a lookup of the user's existing report rather than a
      // submission.
      ApiClient.reportVideo(requestID, video.getId(), null, new CallbackAdapter(this, 0));
    }
    // The form is hidden at this point in the lookup path; it becomes visible only after the reply
    // yields status existing or none.
    return super.show();
  }

  /**
   * Returns a short status text for the caller; every parse or runtime failure is logged and still
   * reported as OK, and only an unknown status returns something else.
   */
  public final String processServerResponse(final String serverResult) {
    loadingBar.setVisibility(View.GONE);
    // The first entry turns into the delete option only while editing an existing report.
    reportTypes[0] = "** בחר סיבה **";
    // An empty reply counts as no connection: the report dialog is closed and a stand-alone notice
    // takes its place.
    if (serverResult == null || serverResult.length() == 0) {
      AlertDialog dialog = this.dialog;
      if (dialog != null) dialog.dismiss();
      AlertDialog.Builder builder = new DialogBuilder(getContext());
      builder.setTitle("אריכות אפיים - יש?");
      builder.setMessage("חיבוריות לשרת אינה זמינה כעת.\r\nאנא נסה שוב מאוחר יותר.\r\nתודה!");
      builder.setCancelable(true);
      builder.setPositiveButton("סגור", new DismissOnClickListener(1));
      builder.show();
      return "Null Response Ignored";
    } else try {
      JSONObject response = new JSONObject(serverResult);
      // Lowercased so the server may send the status in any case; the report's own status below is
      // compared case-sensitively against Active.
      String status = response.getString("status").toLowerCase(),
          message;
      JSONObject report = null;
      AlertDialog.Builder builder;
      switch (status) {
        case "error":
          int errCode = response.getInt("code");
          String errMessage = response.getString("message");
          // optInt yields 0 when the server omits this field, so the message then shows internal
          // code 0.
          int errCodeExtra = response.optInt("internalErrNo");
          message = "שגיאת מערכת מס': " + errCode + "\r\n" +
              "קוד פנימי: " + errCodeExtra + "\r\n" +
              "מידע: " + errMessage + "\r\n\r\n" +
              "נא לנסות שוב בהמשך.";
          builder = new DialogBuilder(getContext());
          builder.setTitle("שגיאה");
          builder.setMessage(message);
          builder.setCancelable(true);
          builder.setPositiveButton("סגור", new DialogButtonListener(0));
          builder.show();
          return "OK";
        case "existing":
          report = response.getJSONObject("report");
          // An active previous report is not loaded into the form: fields keep their current
          // values and the user files a new report.
          if (report.getString("status").equals("Active")) {
            overwrite = true;
            fillFields();
            titleView.setText(R.string.video_report);
            setActionButton("דווח", new OwnerClickListener(this, 1));
            setCancelButton(new OwnerClickListener(this, 0));
          } else {
            overwrite = true;
            // Only a non-active report is copied into the fields before they are filled, which
            // puts the old reason, text and time in the form for editing.
            setContent(report).fillFields();
            titleView.setText("עריכת דיווח קודם");
            setActionButton("עדכן", new ReversedOwnerClickListener(this, 0));
            setCancelButton(new OwnerClickListener(this, 0));
            reportTypes[0] = "** מחק דיווח **";
          }
          break;
        case "none":
          overwrite = true;
          fillFields();
          titleView.setText(R.string.video_report);
          setActionButton("דווח", new OwnerClickListener(this, 1));
          setCancelButton(new ReversedOwnerClickListener(this, 1));
          break;
        // Updated, new and deleted are final outcomes: each shows a thank-you dialog and returns
        // before the form is made visible again.
        case "updated":
          report = response.getJSONObject("report");
          message = "הדיווח עודכן במערכת.\r\n" +
              "מזהה: " + report.getInt("id") + ".";
          builder = new DialogBuilder(getContext());
          builder.setTitle("תודה!");
          builder.setMessage(message);
          builder.setCancelable(true);
          builder.setPositiveButton("סגור", new DismissOnClickListener(2));
          builder.show();
          return "OK";
        case "new":
          report = response.getJSONObject("report");
          message = "הדיווח נרשם במערכת.\r\n" +
              "מזהה: " + report.getInt("id") + ".";
          builder = new DialogBuilder(getContext());
          builder.setTitle("תודה!");
          builder.setMessage(message);
          builder.setCancelable(true);
          builder.setPositiveButton("סגור", new DismissClickListener());
          builder.show();
          return "OK";
        case "deleted":
          builder = new DialogBuilder(getContext());
          builder.setTitle("תודה!");
          builder.setMessage("הדיווח הוסר מהמערכת.");
          builder.setCancelable(true);
          builder.setPositiveButton("סגור", new DialogButtonListener(1));
          builder.show();
          return "OK";
        default:
          Logger.error("s",
              "processServerResponse: Unsupported response-status: " + status);
          return "Unsupported status: " + status;
      }
      // Reached only from existing and none, the cases that leave the form open for input.
      reportForm.setVisibility(View.VISIBLE);
      return "OK";
    } catch (JSONException e) {
      Logger.error("s", "processServerResponse: JSON-Parsing Error: " + e.toString());
      e.printStackTrace();
      return "OK";
    } catch (Exception e) {
      Logger.error("s", "processServerResponse: Error: " + e.toString());
      e.printStackTrace();
      return "OK";
    }
  }

  /**
   * Sends the form as a new or overwriting report, or as a deletion when the delete entry is
   * selected.
   */
  public final void submitReport() {
    // Three states: null means the reference time is past the video's end, true means the request
    // went out and the dialog closes, false means sending failed.
    Boolean ok;
    String selectedType = (String) typeSpinner.getSelectedItem();
    if (selectedType.equals("** מחק דיווח **")) {
      final int requestID = 200 + video.getId();
      ok = ApiClient.reportVideo(requestID, video.getId(), "~DEL~", new CallbackAdapter(this, 0));
    } else {
      // A hidden time row, or any field that fails to parse, gives -1 and no ref_time parameter is
      // sent.
      int refTimeMillis = (timestampLayout.getVisibility() == View.VISIBLE)
          ? calcTimeStamp() : -1;
      // For example, with no stored length and a 90.5 s video, the bound is 90500 ms, so a typed
      // 91000 ms sets ok to null; a length of zero or less skips the check.
      float videoDuration = (this.videoDuration >= 0) ? this.videoDuration :
          ((video != null) ? (video.getDuration().getTotalMillis() / 1000f) : -1);
      if (videoDuration > 0 && refTimeMillis > Math.ceil(videoDuration * 1000)) {
        ok = null;
      } else {
        final int requestID = 200 + video.getId();
        int videoId = video.getId();
        String extra = extraInfoInput.getText().toString();
        int userId = UserSettings.UserInfo.getUserId();
        String token = UserSettings.UserInfo.getEncryptedPassword();
        HashMap<String, String> params = new HashMap<>();
        // Tells the server whether this submission replaces the report found by the lookup.
        params.put("overwrite", overwrite ? "1" : "0");
        params.put("vid", String.valueOf(videoId));
        params.put("rep_type", selectedType);
        params.put("rep_extra", extra);
        if (refTimeMillis >= 0) params.put("ref_time", String.valueOf(refTimeMillis));
        ok = ApiClient.sendWithExtras(requestID, userId, token, new CallbackAdapter(this, 1),
            "reportVideo", params);
      }
    }
    if (ok == null)
      SnackbarHelper.make(dialogView, "זמן היחוס שצויין גדול מאורכו הכולל של הסרטון",
          Snackbar.LENGTH_LONG, Gravity.BOTTOM).show();
    else if (ok) dismissDialog();
    else SnackbarHelper.make(dialogView, "שליחת הדיווח כשלה. אנא נסה שוב מאוחר יותר. תודה!",
        Snackbar.LENGTH_LONG, Gravity.BOTTOM).show();
  }

  /**
   * Inflates with no parent, binds widgets, attaches the spinner adapter and input watchers, and
   * hides both buttons until a server reply assigns them.
   */
  public final void setupViews() {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_report_video, null);
    bindViews(view);
    // Runs before the adapter is attached, so the spinner has no child, the colour step is
    // skipped, and the form starts in its nothing-selected state.
    onReportTypeSelected(0);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
        R.layout.report_video_spinner_item, reportTypes);
    typeSpinner.setAdapter(adapter);
    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onReportTypeSelected(position);
      }
      @Override public final void onNothingSelected(AdapterView<?> parent) {}
    });
    IntegerTextWatcher hourWatcher = new IntegerTextWatcher(hoursInput),
        minuteWatcher = new IntegerTextWatcher(minutesInput);
    SecondsTextWatcher secondsWatcher = new SecondsTextWatcher(secondsInput);
    hoursInput.addTextChangedListener(hourWatcher);
    minutesInput.addTextChangedListener(minuteWatcher);
    secondsInput.addTextChangedListener(secondsWatcher);
    actionButton.setVisibility(View.GONE);
    cancelButton.setVisibility(View.GONE);
  }

  /**
   * Copies reason, extra text and reference time from a report JSON; returns null when the
   * report's video_id differs from the current video or a key is missing, and this otherwise for
   * chaining.
   */
  public final VideoReportDialog setContent(final JSONObject src) {
    try {
      if (src.getInt("video_id") != video.getId()) {
        Logger.error("s", "setContent: Video-ID on response (" + src.getInt("video_id") + ") " +
            "does not equal input-video's ID (" + video.getId() + ")");
        return null;
      }
      String reason = src.getString("reason"),
          extraInfo = src.getString("extra_info");
      // The server sends milliseconds; 95500 becomes 95.5 seconds.
      float referenceTime = src.getLong("ref_time") / 1000f;
      this.reason = reason;
      this.extraInfo = extraInfo;
      this.refTime = referenceTime;
      return this;
    } catch (JSONException e) {
      Logger.error("s", "setContent: JSON-Parsing Error: " + e.toString());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Shows or hides inputs and the action button for the chosen entry: index 0 shows only the
   * action button when it is the delete entry, index 1 adds the text box, and from index 2 the
   * time row is also shown.
   */
  public final void onReportTypeSelected(final int pos) {
    TextView v = (TextView) typeSpinner.getChildAt(0);
    int visibility;
    // Choosing the woman entry for a video already flagged with a woman warns the user and hides
    // every input and the action button, so the report cannot be sent.
    if (reportTypes[pos].equals("אשה בלבוש צנוע") && video.isContainsWoman()) {
      SnackbarHelper.make(dialogView, "סרטון זה כבר מסומן כמציג אשה",
          Snackbar.LENGTH_LONG, Gravity.BOTTOM).show();
      v.setTextColor(Color.RED);
      extraInfoInput.setVisibility(View.GONE);
      timestampLayout.setVisibility(View.GONE);
      actionButton.setVisibility(View.GONE);
      return;
    }
    if (v != null)
      v.setTextColor(pos == 0 ? Color.RED : Color.BLUE);
    visibility = (pos == 0) ? View.GONE : View.VISIBLE;
    extraInfoInput.setVisibility(visibility);
    visibility = (pos <= 1) ? View.GONE : View.VISIBLE;
    timestampLayout.setVisibility(visibility);
    if (pos == 0) {
      visibility = reportTypes[pos].equals("** מחק דיווח **") ? View.VISIBLE : View.GONE;
      actionButton.setVisibility(visibility);
    } else actionButton.setVisibility(View.VISIBLE);
  }

  /**
   * A reason not found in reportTypes leaves the spinner selection as it was.
   */
  public final void fillFields() {
    if (reason != null) {
      int reasonIndex = -1;
      for (int i = 0; i < reportTypes.length; i++)
        if (reason.equals(reportTypes[i])) {
          reasonIndex = i;
          break;
        }
      if (reasonIndex >= 0)
        typeSpinner.setSelection(reasonIndex);
    }
    extraInfoInput.setText(extraInfo != null ? extraInfo : "");
    if (refTime < 0) {
      hoursInput.setText("");
      minutesInput.setText("");
      secondsInput.setText("");
    } else {
      // Example: 3725.5 s gives 1 hour, 2 minutes and seconds 5.5, since 3725 % 3600 is 125 and
      // 3725.5 % 60 is 5.5.
      int intPart = (int) refTime;
      hoursInput.setText(String.valueOf(intPart / 3600));
      minutesInput.setText(String.valueOf((intPart % 3600) / 60));
      // Locale.US keeps a dot as the decimal separator so calcTimeStamp's Float.parseFloat reads
      // the value back.
      secondsInput.setText(String.format(Locale.US, "%.1f",
          refTime % 60));
    }
  }

  public final void dismissDialog() {
    AlertDialog dialog = this.dialog;
    if (dialog == null) return;
    dialog.dismiss();
  }

  /**
   * Converts the three time inputs to milliseconds: 1, 2 and 5.5 give 60 * 62 + 5.5 = 3725.5 s,
   * rounded to 3725500.
   */
  public final int calcTimeStamp() {
    String rawHours = hoursInput.getText().toString(),
        rawMinutes = minutesInput.getText().toString(),
        rawSeconds = secondsInput.getText().toString();
    try {
      int hours = Integer.parseInt(rawHours),
          minutes = Integer.parseInt(rawMinutes);
      float seconds = Float.parseFloat(rawSeconds);
      float result = 60 * (hours * 60 + minutes) + seconds;
      return Math.round(result * 1000);
    } catch (Exception e) {
      Logger.warn("s", "calcTimeStamp: Illegal user time-stamp input: " + e.toString());
      return -1;
    }
  }

  /**
   * Also makes the button visible, undoing the hiding done in setupViews.
   */
  public final void setActionButton(final String text, View.OnClickListener listener) {
    actionButton.setText(text);
    actionButton.setOnClickListener(listener);
    actionButton.setVisibility(View.VISIBLE);
  }

  public final void setCancelButton(View.OnClickListener listener) {
    cancelButton.setText("ביטול");
    cancelButton.setOnClickListener(listener);
    cancelButton.setVisibility(View.VISIBLE);
  }

  public final void bindViews(final View src) {
    dialogView = src;
    reportForm = src.findViewById(R.id.report_form);
    titleView = src.findViewById(R.id.title);
    loadingBar = src.findViewById(R.id.prevReportLoadingBar);
    typeSpinner = src.findViewById(R.id.report_type);
    extraInfoInput = src.findViewById(R.id.report_extra_info);
    timestampLayout = src.findViewById(R.id.ref_timestamp);
    actionButton = src.findViewById(R.id.action_button);
    cancelButton = src.findViewById(R.id.cancel_button);

    // The time inputs are looked up inside the time row, so their IDs need only be unique within
    // it.
    hoursInput = timestampLayout.findViewById(R.id.hours_value);
    minutesInput = timestampLayout.findViewById(R.id.minutes_value);
    secondsInput = timestampLayout.findViewById(R.id.seconds_value);
    // Hands the inflated layout to the builder so the dialog created by show() displays it.
    setView(src);
  }

  /**
   * Base for the time-field validators; only onTextChanged is left to subclasses.
   */
  public abstract static class FieldTextWatcher implements TextWatcher {
    public final EditText view;

    public FieldTextWatcher(EditText widget) {
      view = widget;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public final void afterTextChanged(Editable s) {}
  }

  public final class IntegerTextWatcher extends FieldTextWatcher {
    public IntegerTextWatcher(EditText widget) {
      super(widget);
    }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
      // An emptied field returns early, so the action button keeps its current enabled state.
      if (s == null || s.length() == 0) return;
      try {
        Integer.parseInt(s.toString());
        // The button is re-enabled only when all three fields together form a valid time, not just
        // this one.
        if (calcTimeStamp() >= 0) actionButton.setEnabled(true);
      } catch (NumberFormatException e) {
        view.setError("ספרות בלבד");
        actionButton.setEnabled(false);
      }
    }
  }

  /**
   * Same check as IntegerTextWatcher but accepts a decimal point, matching the one-decimal seconds
   * written by fillFields.
   */
  private final class SecondsTextWatcher extends FieldTextWatcher {
    private SecondsTextWatcher(EditText widget) {
      super(widget);
    }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s == null || s.length() == 0) return;
      try {
        Float.parseFloat(s.toString());
        if (calcTimeStamp() >= 0) actionButton.setEnabled(true);
      } catch (NumberFormatException e) {
        view.setError("ספרות ונקודה עשרונית בלבד");
        actionButton.setEnabled(false);
      }
    }
  }
}
