package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.callbacks.CallbackDispatcher;
import app.content.UserSettings;
import app.dialog.LoginResponseHandler;
import tube.glat.Activities.RegisterActivity_GSI;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EmailLoginDialogTest extends DialogsTestSupport {

    /** Opens the log-in form from the register screen, fills it and presses its login button. */
    private static EmailLoginDialog submit(RegisterActivity_GSI register, String email, String password) {
        register.findViewById(R.id.email_log_in).performClick();
        EmailLoginDialog dialog = (EmailLoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.login_button).performClick();
        return dialog;
    }

    // Job 3: the form is sent as log-in request 111; the reply logs the user in, and closing the
    // welcome dialog closes the form and the register screen.
    @Test
    public void logsInAndClosesRegisterScreen() {
        RegisterActivity_GSI register = startRegister();
        // The spaces around the address do not stop the request from going out.
        EmailLoginDialog dialog = submit(register, " rut@mail.example ", "pw1");
        assertTrue(sent("Request-ID=111"));

        // The reply, as the button's response handler passes it on.
        LoginResponseHandler.processLogInResponse(dialog.getContext(), "{\"status\":\"existing\",\"user\":{\"id\":9,"
                + "\"gender\":\"female\",\"firstname\":\"Rut\",\"lastname\":\"Cohen\",\"password\":\"srv\"}}",
                "rut@mail.example", "pw1", null, false, new CallbackDispatcher(4, dialog));
        assertEquals("Rut Cohen", UserSettings.UserInfo.getFullName());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(UserSettings.isLoggedIn() && register.isFinishing());
    }

    // A bad address, then an empty password, is marked on its field and nothing is sent.
    @Test
    public void checksFieldsBeforeSending() {
        RegisterActivity_GSI register = startRegister();
        // Only the first failing field is marked. The password is not checked while the address is
        // bad, so its error stays null.
        EmailLoginDialog dialog = submit(register, "not-an-address", "pw1");
        assertEquals("יש להזין כתובת אימייל חוקית", error(dialog, R.id.email));
        assertNull(error(dialog, R.id.password));
        // Each submit opens a new form from the register screen.
        dialog = submit(register, "rut@mail.example", "");
        assertEquals("יש להזין סיסמה", error(dialog, R.id.password));
        // Neither invalid form sends the log-in request.
        assertFalse(sent("Request-ID=111"));
        assertTrue(dialog.isShowing());
    }
}
