package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.content.UserSettings;
import tube.glat.Activities.RegisterActivity_GSI;

import garvaRio.GlatTube.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EmailSignInDialogTest extends DialogsTestSupport {

    /**
     * The snackbar text shown when the placeholder gender is left selected.
     */
    private static final String NO_GENDER = "הגדרת המגדר חיונית להתאמת תכנים עבורך";

    /** Fills the form (gender: 0 placeholder, 1 male, 2 female) and presses its register button. */
    private static void submit(EmailSignInDialog d, String first, String last, int gender, String email, String pwd, String pwd2) {
        ((EditText) d.findViewById(R.id.first_name)).setText(first);
        ((EditText) d.findViewById(R.id.last_name)).setText(last);
        ((Spinner) d.findViewById(R.id.gender)).setSelection(gender);
        ((EditText) d.findViewById(R.id.email)).setText(email);
        ((EditText) d.findViewById(R.id.password)).setText(pwd);
        ((EditText) d.findViewById(R.id.password_verification)).setText(pwd2);
        d.findViewById(R.id.register_with_email).performClick();
    }

    private static EmailSignInDialog open(RegisterActivity_GSI register) {
        register.findViewById(R.id.email_sign_in).performClick();
        return (EmailSignInDialog) ShadowDialog.getLatestDialog();
    }

    // Job 4: a valid form goes busy and is sent as sign-up request 110; the "new" reply stores the
    // login, and closing the welcome dialog closes the form and the register screen.
    @Test
    public void signsUpAndClosesRegisterScreen() {
        RegisterActivity_GSI register = startRegister();
        EmailSignInDialog dialog = open(register);
        submit(dialog, "Dan", "Levi", 1, "dan@mail.example", "pw12", "pw12");
        // While the request is out, the form is hidden behind the progress bar, so it cannot be
        // sent twice.
        assertEquals(View.GONE, dialog.form.getVisibility());
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        assertTrue(sent("Request-ID=110"));

        // The reply, handed to a handler made as the form makes the one it gives ApiClient.signUp.
        new EmailSignInCallback(dialog, true, "Dan", "Levi", "dan@mail.example", "pw12")
                .handle("{\"status\":\"new\",\"uid\":12,\"pwd\":\"srv\"}", 110);
        assertTrue(UserSettings.isLoggedIn() && UserSettings.UserInfo.isMale());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(register.isFinishing());
    }

    // A server error is shown, and closing its alert gives the form back.
    @Test
    public void failedSignUpRestoresForm() {
        EmailSignInDialog dialog = open(startRegister());
        submit(dialog, "Dan", "Levi", 1, "dan@mail.example", "pw12", "pw12");
        new EmailSignInCallback(dialog, true, "Dan", "Levi", "dan@mail.example", "pw12")
                .handle("{\"status\":\"error\",\"code\":4,\"message\":\"db down\",\"internalErrNo\":9}", 110);
        // The server's message is shown in the alert.
        assertTrue(text(ShadowDialog.getLatestDialog(), android.R.id.message).contains("db down"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(UserSettings.isLoggedIn());
        // The form stays open and is shown again, with the progress bar hidden, so it can be
        // corrected and sent again.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.form.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
    }

    // Checks run in form order and stop at the first bad field; the form stays open and idle.
    @Test
    public void validatesInFormOrder() {
        EmailSignInDialog d = open(startRegister());
        // A one-letter first name is refused.
        submit(d, "D", "Levi", 1, "dan@mail.example", "pw12", "pw12");
        assertEquals("שמך הפרטי במלואו", error(d, R.id.first_name));
        // " L " is refused, so the spaces do not count toward the length.
        submit(d, "Dan", " L ", 1, "dan@mail.example", "pw12", "pw12");
        assertEquals("שם המשפחה במלואו", error(d, R.id.last_name));
        // The placeholder gender stops the checks with a snackbar before the address, so the
        // address carries no error.
        submit(d, "Dan", "Levi", 0, "dan@mail.example", "pw12", "pw12");
        assertTrue(snackbarPending(NO_GENDER));
        assertNull(error(d, R.id.email));
        // "dan@" has no domain and is refused.
        submit(d, "Dan", "Levi", 2, "dan@", "pw12", "pw12");
        assertEquals("יש להזין כתובת אימייל חוקית", error(d, R.id.email));
        // "pw1" has 3 characters, one short of the 4 required.
        submit(d, "Dan", "Levi", 2, "dan@mail.example", "pw1", "pw1");
        assertEquals("4 תווים לפחות", error(d, R.id.password));
        // The verification field must equal the password exactly.
        submit(d, "Dan", "Levi", 2, "dan@mail.example", "pw12", "pw13");
        assertEquals("יש להזין את אותה סיסמה, לשם אימות", error(d, R.id.password_verification));
        assertEquals(View.VISIBLE, d.form.getVisibility());
        assertFalse(sent("Request-ID=110"));
    }

    // Name-and-gender confirmation: confirming with the placeholder gender is refused and the dialog
    // stays; cancel hands the names on as not confirmed and closes it.
    @Test
    public void personalInfoNeedsGender() {
        List<String> got = new ArrayList<>();
        // Records each answer as positive, first name, last name and male.
        startRegister().showNameConfirmDialog("Dan", "Levi", (positive, first, last, male) -> got.add(positive + " " + first + " " + last + " " + male));
        PersonalInfoDialog dialog = (PersonalInfoDialog) ShadowDialog.getLatestDialog();
        // No gender has been chosen, so the positive button is refused.
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(snackbarPending(NO_GENDER));
        assertTrue(dialog.isShowing() && got.isEmpty());

        // Cancel still passes the names on, with positive and male false.
        dialog.findViewById(R.id.negative_button).performClick();
        assertEquals(List.of("false Dan Levi false"), got);
        assertFalse(dialog.isShowing());
    }
}
