/*
 * Dialog that collects a first name, a last name and a gender and reports them through
 * OnPersonalInfoListener. Both buttons share one click handler. The positive button requires a
 * real gender choice and shows a snackbar at the top otherwise, while the negative button reports
 * the current values without that check. The dialog closes only after a report has been made.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.base.BaseDialog;
import app.ui.SnackbarHelper;

import com.google.android.material.snackbar.Snackbar;

import garvaRio.GlatTube.R;

/**
 * Lets the user enter a first name, a last name and a gender.
 */
public final class PersonalInfoDialog extends BaseDialog implements View.OnClickListener {
    public OnPersonalInfoListener listener = null;

    public PersonalInfoDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_personal_info);
        findViewById(R.id.positive_button).setOnClickListener(this);
        findViewById(R.id.negative_button).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // With no listener set, clicks do nothing and the dialog stays open.
        if (listener == null)
            return;
        boolean positive = v.getId() == R.id.positive_button;
        String gender = ((Spinner)findViewById(R.id.gender)).getSelectedItem().toString();
        if (positive) {
            String genderPlaceholder = getContext().getString(R.string.set_gender);
            // The placeholder item counts as no choice, so the snackbar is shown and the method
            // returns without reporting or dismissing.
            if (gender.equalsIgnoreCase(genderPlaceholder)) {
                Snackbar snackbar = SnackbarHelper.make(getWindow().getDecorView(), "\u05d4\u05d2\u05d3\u05e8\u05ea \u05d4\u05de\u05d2\u05d3\u05e8 \u05d7\u05d9\u05d5\u05e0\u05d9\u05ea \u05dc\u05d4\u05ea\u05d0\u05de\u05ea \u05ea\u05db\u05e0\u05d9\u05dd \u05e2\u05d1\u05d5\u05e8\u05da", Snackbar.LENGTH_SHORT, Gravity.TOP);
                View view = snackbar.getView().findViewById(R.id.snackbar_text);
                // The text is centered only if the snackbar view holds the standard text id.
                if (view != null)
                    view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                snackbar.show();
                return;
            }
        }
        String firstName = ((EditText)findViewById(R.id.first_name)).getText().toString();
        String lastName = ((EditText)findViewById(R.id.last_name)).getText().toString();
        String male_str = getContext().getString(R.string.male);
        // male is true only when the selected text matches the male string ignoring case, so any
        // other item, the placeholder included, gives false.
        boolean male = gender.equalsIgnoreCase(male_str);
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        listener.onPersonalInfoSubmitted(positive, firstName, lastName, male);
        dismiss();
    }

    /**
     * Public interface for receiving the personal data collected from the user.
     */
    public interface OnPersonalInfoListener {
        void onPersonalInfoSubmitted(boolean positive, String firstName, String lastName, boolean male);
    }
}
