/*
 * Click listener that dispatches on a kind code to one of four actions: toggling a MainActivity
 * between home and categories, opening the email sign-up dialog from a RegisterActivityBase,
 * checking and submitting that dialog's form, or hiding the floating action button for a
 * VideosFragment. The target is typed as View.OnCreateContextMenuListener, which activities,
 * dialogs and fragments all implement, and each case casts it to the type it needs; a kind paired
 * with the wrong target throws ClassCastException.
 */
package app.listeners;

import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import app.categories.VideosFragment;

import app.dialogs.EmailSignInCallback;
import app.dialogs.EmailSignInDialog;

import app.content.ApiClient;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

import app.ui.SnackbarHelper;

public final class OnClickDispatcher implements View.OnClickListener {
        final View.OnCreateContextMenuListener target;
        final int kind;
        public OnClickDispatcher(View.OnCreateContextMenuListener target, int kind) {
            this.target = target;
            this.kind = kind;
        }
        @Override
        public final void onClick(View v) {
            switch (kind) {
                case 0:
                    MainActivity activity = (MainActivity)target;
                    // isCategoriesShown decides the direction of the toggle: shown categories go
                    // back to home, otherwise the categories open.
                    if(activity.isCategoriesShown) activity.showHome();
                    else activity.showCategories();
                    break;
                case 1:
                    RegisterActivityBase rab = (RegisterActivityBase)target;
                    EmailSignInDialog signInDialog = new EmailSignInDialog(rab);
                    // Set before show(). This OnDismissDispatcher of kind 1 closes the
                    // registration activity when the dialog goes away, if a user is logged in by
                    // then.
                    signInDialog.dismissListener = new OnDismissDispatcher(1, rab);
                    signInDialog.show();
                    break;
                case 2:
                    final EmailSignInDialog dialog = (EmailSignInDialog)target;
                    EditText et;
                    // The else-if chain below stops at the first field that fails, checking from
                    // top to bottom, so each tap reports one problem.
                    boolean valid = true;

                        final String lastName;
                        // Names need at least two characters after trimming: " Al " passes as
                        // "Al", while "A" fails and its field gets the error and focus.
                        if ((et = dialog.findViewById(R.id.first_name)).getText().toString().trim().length() < 2) {
                            valid = false;
                            et.setError("שמך הפרטי במלואו");
                            et.requestFocus();
                        } else if ((et = dialog.findViewById(R.id.last_name)).getText().toString().trim().length() < 2) {
                            valid = false;
                            et.setError("שם המשפחה במלואו");
                            et.requestFocus();
                        } else if (((Spinner) dialog.findViewById(R.id.gender)).getSelectedItem().toString().equalsIgnoreCase(dialog.getContext().getResources().getString(R.string.set_gender))) {
                            // The gender spinner fails while it still shows the set_gender text.
                            // This is reported with a centred Snackbar at the top of the dialog
                            // window rather than with a field error.
                            valid = false;
                            final Snackbar s = SnackbarHelper.make(dialog.getWindow().getDecorView(), "הגדרת המגדר חיונית להתאמת תכנים עבורך", Snackbar.LENGTH_SHORT, Gravity.TOP);
                            TextView tv = s.getView().findViewById(R.id.snackbar_text);
                            // The snackbar text view may not be found by that id, in which case
                            // the centring is skipped.
                            if (tv != null) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            s.show();
                        } else if (!Patterns.EMAIL_ADDRESS.matcher((et = dialog.findViewById(R.id.email)).getText().toString().trim()).matches()) {
                            valid = false;
                            et.setError("יש להזין כתובת אימייל חוקית");
                            et.requestFocus();
                        } else if ((et = dialog.findViewById(R.id.password)).getText().toString().trim().length() < 4) {
                            // The password needs four or more characters after trimming; for
                            // example "abc " trims to three and fails.
                            valid = false;
                            et.setError("4 תווים לפחות");
                            et.requestFocus();
                        } else if (!et.getText().toString().trim().equals((et = dialog.findViewById(R.id.password_verification)).getText().toString().trim())) {
                            // By this point et holds the verification field. The condition read
                            // the password through et on the left before the assignment on the
                            // right replaced it, which relies on Java's left-to-right evaluation,
                            // so the error and focus go to the verification field.
                            valid = false;
                            et.setError("יש להזין את אותה סיסמה, לשם אימות");
                            et.requestFocus();
                        }

                        if (valid) {
                            EditText mFirstNameText;
                            EditText mLastNameText;
                            Spinner mGenderSpinner;
                            EditText mEmailText;
                            EditText mPasswordText;

                            // The values submitted are read from the fields untrimmed, so any
                            // spaces around them are sent as typed.
                            mFirstNameText = dialog.findViewById(R.id.first_name);
                            mLastNameText = dialog.findViewById(R.id.last_name);
                            mGenderSpinner = dialog.findViewById(R.id.gender);
                            mEmailText = dialog.findViewById(R.id.email);
                            mPasswordText = dialog.findViewById(R.id.password);
                            final String firstName;
                            final String email;
                            String passwd;
                            firstName = mFirstNameText.getText().toString();
                            lastName = mLastNameText.getText().toString();
                            final boolean male = mGenderSpinner.getSelectedItem().toString().equalsIgnoreCase(dialog.getContext().getResources().getString(R.string.male));
                            email = mEmailText.getText().toString();
                            passwd = mPasswordText.getText().toString();
                            // The dialog's view state changes before the request goes out, and
                            // EmailSignInCallback receives every entered value so it can act on
                            // the reply.
                            dialog.setViewState(false, true);
                            ApiClient.signUp(firstName, lastName, email, male, passwd, null,
                                        new EmailSignInCallback(dialog, male, firstName, lastName, email, passwd));
                        }
                    break;
                // Any other kind hides the floating action button through the fragment's
                // mainActivity field.
                default:
                    ((VideosFragment)target).mainActivity.
                            floatingActionButton.hide();
            }
        }

    }
