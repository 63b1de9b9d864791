package app.dialogs;

import android.content.Context;

import app.content.ApiClient;
import app.dialog.LoginResponseHandler;
import app.input.MultiCallback;

/**
 * Hands a server sign-in reply, together with the data the user entered, to the shared login
 * response handler.
 */
public final class EmailSignInCallback implements ApiClient.ResponseHandler {
    public final EmailSignInDialog dialog;
    public final boolean flag;
    public final String email;
    public final String password;
    public final String displayName;
    public final String phone;

    @Override
    public final Object handle(String response, int responseCode) {
        EmailSignInDialog dialogRef = dialog;
        boolean identifyFlag = flag;
        String emailCopy = email;
        String passwordCopy = password;
        String displayNameCopy = displayName;
        String phoneCopy = phone;
        Context context = dialogRef.getContext();
        // No value is passed for the optional eighth argument; kind 5 of the dialog callback
        // receives the result for this dialog.
        LoginResponseHandler.processSignInResponse(context, response, identifyFlag, emailCopy, passwordCopy, displayNameCopy, phoneCopy, null,
                new MultiCallback(5, dialogRef));
        // Always reports the response as handled.
        return true;
    }

    public EmailSignInCallback(EmailSignInDialog dialog, boolean flag, String email, String password, String displayName, String phone) {
        this.dialog = dialog;
        this.flag = flag;
        this.email = email;
        this.password = password;
        this.displayName = displayName;
        this.phone = phone;
    }
}
