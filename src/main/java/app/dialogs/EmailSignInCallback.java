/*
 * Response handler for the e-mail sign-in request: it keeps the values the user entered and, when
 * the response arrives, forwards them with the server text to LoginResponseHandler.
 */
package app.dialogs;

import android.content.Context;

import app.content.ApiClient;
import app.dialog.LoginResponseHandler;
import app.input.MultiCallback;

public final class EmailSignInCallback implements ApiClient.ResponseHandler {
    public final EmailSignInDialog dialog;
    public final boolean isMale;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String password;

    @Override
    public final Object handle(String response, int requestId) {
        Context context = dialog.getContext();
        // The response is paired with the stored gender, names, e-mail and password, a null is
        // passed in the eighth slot, and a MultiCallback of kind 5 bound to the dialog is handed
        // over.
        LoginResponseHandler.processSignInResponse(context, response, isMale, firstName, lastName, email, password, null,
                new MultiCallback(5, dialog));
        // Returns true for every response; the int argument is never read.
        return true;
    }

    public EmailSignInCallback(EmailSignInDialog dialog, boolean isMale, String firstName, String lastName, String email, String password) {
        this.dialog = dialog;
        this.isMale = isMale;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }
}
