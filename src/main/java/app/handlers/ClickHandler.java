package app.handlers;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import app.callbacks.CallbackDispatcher;
import app.content.ApiClient;
import app.dialog.LoginResponseHandler;
import app.dialogs.EmailLoginDialog;

import garvaRio.GlatTube.R;

/**
 * Click handler whose kind picks the action; kind 4 sends the e-mail log-in form of an
 * EmailLoginDialog (the target) to the server.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 4:
                final EmailLoginDialog dialog = (EmailLoginDialog) target;
                final EditText emailText = dialog.findViewById(R.id.email);
                final EditText passwordText = dialog.findViewById(R.id.password);
                // Only the e-mail is trimmed; the password is sent as typed, spaces included.
                final String email = emailText.getText().toString().trim();
                final String password = passwordText.getText().toString();
                // Checks stop at the first failure, so only one field shows an error at a time.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailText.setError("יש להזין כתובת אימייל חוקית");
                    emailText.requestFocus();
                } else if (password.isEmpty()) {
                    passwordText.setError("יש להזין סיסמה");
                    passwordText.requestFocus();
                } else {
                    // A successful log-in shows the welcome dialog; dismissing it closes this
                    // dialog through the callback. Errors leave the form open.
                    ApiClient.login(email, password, null, (response, requestId) -> {
                        LoginResponseHandler.processLogInResponse(dialog.getContext(), response, email, password, null, false,
                                new CallbackDispatcher(kind, dialog));
                        // Returns "OK" whatever the log-in result.
                        return "OK";
                    });
                }
                // Other kinds do nothing.
                break;
        }
    }
}
