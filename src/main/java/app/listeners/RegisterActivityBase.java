/*
 * Base sign-up screen that inflates the register layout, wires its buttons to listener objects,
 * pulses the explanation toggle and fades in the banner. The banner, explanation text and email
 * form fields are assigned only in onCreate, so toggleExplanation, startGoogleSignIn and
 * onBackPressed rely on it having run. Subclasses supply handleSignInResult, which
 * onActivityResult calls for request code 1. A back press closes an open explanation before
 * leaving the screen.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import garvaRio.SDK.UI.Activities.BaseActivity;
import app.dialog.FullscreenHelper;
import app.dialogs.PersonalInfoDialog;
import logging.Logger;
import garvaRio.GlatTube.R;
import touch.TouchDefaults;
import touch.TouchListener;

public abstract class RegisterActivityBase extends BaseActivity {

    public static final int INITIAL_STATE = 0;
    public ImageView bannerView;
    public TextView explanationText;
    public ConstraintLayout emailSignInForm;

    /**
     * Builds a new dialog on every call and fills both name fields from the arguments. It labels
     * the buttons with fixed literal text rather than string resources, and sets the listener
     * before the dialog is shown.
     */
    public final void showNameConfirmDialog(String firstName, String lastName, PersonalInfoDialog.OnPersonalInfoListener listener) {
        PersonalInfoDialog personalInfoDialog = new PersonalInfoDialog(this);
        Button negativeButton = personalInfoDialog.findViewById(R.id.negative_button);
        Button positiveButton = personalInfoDialog.findViewById(R.id.positive_button);
        positiveButton.setText("הרשמה");
        negativeButton.setText("ביטול");
        TextView firstNameView = personalInfoDialog.findViewById(R.id.first_name);
        firstNameView.setText(firstName);
        TextView lastNameView = personalInfoDialog.findViewById(R.id.last_name);
        lastNameView.setText(lastName);
        personalInfoDialog.listener = listener;
        personalInfoDialog.show();
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 reaches the subclass, and any other code stops at the superclass. An
        // exception thrown while handling the result is caught and logged under tag "q", so a
        // failed sign-in does not end the activity.
        if (requestCode == 1) {

            try {
                handleSignInResult(data);
            } catch (Exception e) {
                Logger.error("q","Sign-In Failed: " + e.toString());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_register);
        FullscreenHelper.enterImmersiveMode(this);
        Button signUpWithEmailButton = findViewById(R.id.register_with_email_button);
        signUpWithEmailButton.setOnClickListener(new MultiClickListener(0, this));
        Button logInWithEmailButton = findViewById(R.id.email_log_in);
        logInWithEmailButton.setOnClickListener(new ClickHandler(this, 0));
        Button signInWithEmailButton = findViewById(R.id.email_sign_in);
        signInWithEmailButton.setOnClickListener(new OnClickDispatcher(this, 1));
        Button signUpWithGoogleButton = findViewById(R.id.register_with_google_account_button);
        signUpWithGoogleButton.setOnClickListener(new MultiClickListener(1, this));
        ImageButton toggleExplanationButton = findViewById(R.id.toggle_explanation);
        toggleExplanationButton.setOnTouchListener(new TouchListener(TouchDefaults.DIM_ON_TOUCH));
        toggleExplanationButton.setOnClickListener(new ClickHandler(this, 1));
        // Grows the toggle to 110% and back each second, without end; this constructor scales
        // about the view's top-left corner, not its centre.
        Animation anims = new ScaleAnimation(1, 1.1f, 1, 1.1f);
        anims.setDuration(1000);
        anims.setRepeatMode(Animation.REVERSE);
        anims.setRepeatCount(Animation.INFINITE);
        toggleExplanationButton.setAnimation(anims);
        anims.start();
        bannerView = findViewById(R.id.banner);
        // Starting at alpha 0 is what makes the two-second animate() call a fade-in.
        bannerView.setAlpha(0.0f);
        bannerView.animate().alpha(1.0f).setDuration(2000).start();
        emailSignInForm = findViewById(R.id.email_sign_in_form);
        // Both the form and the explanation start hidden; toggleExplanation checks the
        // explanation's visibility, so the first tap shows it.
        emailSignInForm.setVisibility(View.GONE);
        explanationText = findViewById(R.id.explanation_text2);
        explanationText.setVisibility(View.GONE);
    }


    /**
     * Hides the form without touching the explanation text or the banner's alpha.
     * The activities then start Google sign-in.
     */
    public void startGoogleSignIn() {
        emailSignInForm.setVisibility(View.GONE);
    }

    public abstract void handleSignInResult(Intent data);


    public final void toggleExplanation() {
        // Explanation and banner swap over half a second: showing the text fades the banner to
        // alpha 0, and hiding it fades the banner back to 1.
        if (explanationText.getVisibility() == View.VISIBLE) {
            explanationText.setVisibility(View.GONE);
            bannerView.animate().alpha(1f).setDuration(500).start();
        } else {
            explanationText.setVisibility(View.VISIBLE);
            bannerView.animate().alpha(0f).setDuration(500).start();
        }
    }

    @Override
    public final void onBackPressed() {
        if (explanationText.getVisibility() == View.VISIBLE) {
            toggleExplanation();
        } else {
            super.onBackPressed();
        }
    }
}
