/*
 * A dialog fragment that collects a review: type spinner, star rating, review text, name and
 * e-mail. Callers set the public fields before it is shown. onCreateDialog inflates the layout,
 * applies those fields and wires the send and cancel buttons. onAttach requires the host to
 * implement ReviewSubmitListener. onDestroy reads the inputs back from the kept view and reports
 * them when a review type beyond the first spinner entry is selected.
 */
package tube.glat.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import app.dialogs.ReviewDialogClickListener;
import app.dialogs.SelectionVisibilityListener;


import app.listeners.ChoiceClickListener;

import garvaRio.GlatTube.R;

public class ReviewDialog extends DialogFragment {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * In the host callback, reviewType is the spinner position, always above 0. rating is the
     * rounded star count, or -1 without a rating bar. Text values are empty strings when their
     * view was removed.
     */
    public interface ReviewSubmitListener {
        void onReviewSubmitted(boolean anonymous,
                               int reviewType, int rating, String review, String name, String email);
    }

    /**
     * Only when this is true do the title, preface, star and hint fields below change the layout.
     */
    public boolean   customTexts           = false;
    /**
     * Applied in onActivityCreated only when positive, so -1 keeps the default animations.
     */
    public int       windowAnimationsRes   = -1;
    public int       layoutRes             = R.layout.dialog_review;
    /**
     * Set only when positive; -1 keeps the layout's own background.
     */
    public int       backgroundRes         = -1;
    /**
     * For this and the other text fields, null removes the matching view and an empty string is
     * replaced by the default string resource.
     */
    public String    titleText             = "";
    public CharSequence prefaceText = "";
    /**
     * A negative value removes the rating bar and 0 becomes 5 stars; for example, 0 shows 5, 7
     * shows 7 and -1 shows none.
     */
    public int       starCount             = 0;
    public String    reviewHint            = "";
    public String    nameHint              = "";
    public String    emailHint             = "";
    /**
     * When true, the initial values below are copied into whichever of those views still exist.
     */
    public boolean   prefillFields         = false;
    public int       initialRating;
    public String    initialReview;
    public String    initialUserName;
    public String    initialEmail;
    /**
     * Set in onCreateDialog and read again in onDestroy to gather the inputs.
     */
    public View dialogView = null;
    public ReviewSubmitListener submitListener = null;
    /**
     * Passed to the listener unchanged; nothing in the dialog reads it.
     */
    public boolean anonymous = false;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The dialog window exists by this point, so the animation style can be set on its
        // attributes.
        if (windowAnimationsRes>0)
            ((getDialog()).getWindow()
                 .getAttributes()
            ).windowAnimations = windowAnimationsRes;
    }

    @Override
    public final void onAttach( Context context ) {

        super.onAttach( context );

        try {
            // Casting here makes a host without the interface fail at attach time, with a message
            // naming the host class.
            submitListener = (ReviewSubmitListener) context;
        } catch (ClassCastException error) {

            throw new ClassCastException(
                    "'" + context.getClass().getSimpleName() +
                    "' class must implement the '" +
                    ReviewSubmitListener.class.getSimpleName() +
                    "' interface");
        }
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Only the window background is set here; returning null leaves the content to the dialog
        // built in onCreateDialog.
        if (getDialog() != null) {
                getDialog().getWindow()
                  .setBackgroundDrawable ( ResourcesCompat.getDrawable( getResources(), R.drawable.dialog_rounded_white_bckg, null ) );
        }
        return null;
    }

    @Override
    public final void onStart() {

        super.onStart ();
        Window window = getDialog().getWindow ( );
        // Stretches the dialog to full width while its height wraps the content.
        if (window != null)
        window.setLayout ( WindowManager.LayoutParams.MATCH_PARENT,
                           WindowManager.LayoutParams.WRAP_CONTENT );
    }

    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState ) {

        AlertDialog.Builder builder = new AlertDialog.Builder( requireActivity() );
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container; the field keeps
        // the view for onDestroy.
        View dialogView = this.dialogView = inflater.inflate(layoutRes, null);

        if (backgroundRes > 0)
            dialogView.setBackgroundResource(backgroundRes);

        if (dialogView != null) {
            View formContent = dialogView.findViewById(R.id.review_body_form);

            // The form stays hidden until a review type is selected
            formContent.setVisibility( View.GONE );

            Spinner typeSpinner = dialogView.findViewById(R.id.review_type);
            RatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);
            typeSpinner.setOnItemSelectedListener(new SelectionVisibilityListener(formContent, ratingBar));
        }

        if (dialogView != null) {
            Context applicationContext = requireActivity().getApplicationContext();
            boolean rtlLayout = applicationContext
                                 .getResources()
                                 .getConfiguration()
                                 .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            if (rtlLayout) {
                RatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);
                // Mirroring the bar on its Y axis makes the stars fill from the right in
                // right-to-left layouts.
                ratingBar.setRotationY(180.0F);
            }
        }

        if (customTexts) {
            // Removal below assumes the root is a ViewGroup and each removed view is its direct
            // child.
            ViewGroup parentView = (ViewGroup) dialogView;

            if (titleText == null) {
                View view = dialogView.findViewById(R.id.title);
                parentView.removeView(view);
            }
            else {
                // The resolved default is written back to the field, so a later rebuild shows the
                // same text.
                if (titleText.equals("")) titleText = getString(R.string.review_dialog_title);
                TextView textView  = dialogView.findViewById(R.id.title);
                textView.setText(titleText);
            }

            if (prefaceText == null) {
                View view = dialogView.findViewById(R.id.preface);
                parentView.removeView(view);

            }
            else {
                if (prefaceText.equals("")) prefaceText = getString(R.string.review_dialog_preface);
                TextView textView  = dialogView.findViewById(R.id.preface);
                textView.setText(prefaceText);
            }

            if (starCount < 0) {
                View view = dialogView.findViewById(R.id.rating_bar);
                parentView.removeView(view);
            }
            else {
                if (starCount == 0) starCount = 5;
                RatingBar ratingBar  = dialogView.findViewById(R.id.rating_bar);
                ratingBar.setNumStars(starCount);
            }

            if (reviewHint == null) {
                View view = dialogView.findViewById(R.id.review);
                parentView.removeView(view);
            }
            else {
                if (reviewHint.equals("")) reviewHint = getString(R.string.review_hint);
                EditText editText = dialogView.findViewById(R.id.review);
                editText.setHint(reviewHint);
            }

            if (nameHint == null) {
                View view = dialogView.findViewById(R.id.user_name);
                parentView.removeView(view);
            }
            else {
                if (nameHint.equals("")) nameHint = getString(R.string.name_hint);
                EditText editText = dialogView.findViewById(R.id.user_name);
                editText.setHint(nameHint);
            }

            if (emailHint == null) {
                View view = dialogView.findViewById(R.id.user_email);
                parentView.removeView(view);
            }
            else {
                if (emailHint.equals("")) emailHint = getString(R.string.email_hint);
                EditText editText = dialogView.findViewById(R.id.user_email);
                editText.setHint(emailHint);
            }
        }

        // Null checks are needed because customTexts may have removed any of these views.
        if (prefillFields) {
            RatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);
            EditText reviewInput = dialogView.findViewById(R.id.review);
            EditText userNameInput = dialogView.findViewById(R.id.user_name);
            EditText userEmailInput = dialogView.findViewById(R.id.user_email);
            if (ratingBar != null) ratingBar.setRating(initialRating);
            if (reviewInput != null) reviewInput.setText(initialReview);
            if (userNameInput != null) userNameInput.setText(initialUserName);
            if (userEmailInput != null) userEmailInput.setText(initialEmail);
        }

        builder.setView(dialogView)
            .setPositiveButton ( R.string.send, new ChoiceClickListener( 1, this ) )
            .setNegativeButton( R.string.cancel, new ReviewDialogClickListener( this ));

        return builder.create();
    }

    @Override
    public final void onDestroy() {

        Spinner typeSpinner = dialogView.findViewById(R.id.review_type);
        // Position 0 counts as no selection, and a missing spinner gives -1, so neither case
        // reaches the listener.
        int reviewType = (typeSpinner==null) ? -1 : typeSpinner.getSelectedItemPosition();
        // Whether the listener is called depends only on the spinner position read here, not on
        // which button closed the dialog.
        if (reviewType > 0) {
            if (submitListener != null) {
                int rating = -1;
                RatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);
                // Partial stars are rounded, so 3.5 becomes 4 and 3.4 becomes 3.
                if (ratingBar != null) rating = Math.round(ratingBar.getRating());
                String review = "";
                EditText reviewInput = dialogView.findViewById(R.id.review);
                if (reviewInput != null) review = reviewInput.getText().toString();
                String userName = "";
                EditText userNameInput = dialogView.findViewById(R.id.user_name);
                if (userNameInput != null) userName = userNameInput.getText().toString();
                String userEmail = "";
                EditText userEmailInput = dialogView.findViewById(R.id.user_email);
                if (userEmailInput != null) userEmail = userEmailInput.getText().toString();
                submitListener.onReviewSubmitted(anonymous, reviewType, rating, review, userName, userEmail);
            }
        }
        // The parent's onDestroy runs only after all input values have been read from the view.
        super.onDestroy();
    }
}
