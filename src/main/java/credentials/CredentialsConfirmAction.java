package credentials;

import app.content.ApiClient;

import app.dialogs.PersonalInfoDialog;

import app.listeners.RegisterActivityBase;
import app.listeners.SignInCallback;

/**
 * Signs up a Google account the server does not know: once the user confirms the names and the
 * gender, they are sent with the account's e-mail and Google id. Cancelling stays on the register
 * screen.
 */
public final class CredentialsConfirmAction implements PersonalInfoDialog.OnPersonalInfoListener {
        final RegisterActivityBase activity;
        final String googleId;
        final String email;
        public CredentialsConfirmAction(RegisterActivityBase activity, String googleId, String email) {
            this.activity = activity;
            this.googleId = googleId;
            this.email = email;
        }
        @Override
        public final void onPersonalInfoSubmitted(boolean positive, String firstName, String lastName, boolean male) {
            // A negative answer sends nothing and leaves the register screen as it is.
            if (positive)
                ApiClient.signUp(firstName, lastName, email, male, null, googleId,
                        new SignInCallback(activity, male, firstName, lastName, email, googleId));
        }
    }
