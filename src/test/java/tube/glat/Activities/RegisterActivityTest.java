/*
 * Tests the register screen RegisterActivity_GSI, and in one test RegisterActivity_GIS, with
 * shared state reset before each test and a fresh GSI activity built in setUp. The tests act
 * through buttons and dialogs, or feed results and server replies straight into onActivityResult,
 * RegistrationCallback, SignInCallback and ResponseConfirmAction. What the screen sends is read
 * back from the recorded forms, through form(key, value). A successful log-in stores the account
 * in the user prefs and shows a welcome dialog whose dismissal finishes the activity.
 */
package tube.glat.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static tube.glat.MainTestSupport.dialogShows;
import static tube.glat.MainTestSupport.form;
import static tube.glat.MainTestSupport.forms;
import static tube.glat.MainTestSupport.idle;
import static tube.glat.MainTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.common.wrappers.Wrappers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.HashSet;

import accounts.ResponseConfirmAction;
import app.content.UserSettings;
import app.dialogs.EmailLoginDialog;
import app.listeners.RegistrationCallback;
import app.listeners.SignInCallback;
import garvaRio.GlatTube.R;
import prefs.AppPrefs;
import tube.glat.MainTestSupport;

/** The register screen: e-mail form and dialogs, Google sign-in, and the log-in and sign-up replies it gets. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * A known-account reply template. %s fills in the gender, so one test passes "female" and
     * another an empty string to reach the missing-gender path.
     */
    private static final String DANA = "{\"status\":\"existing\",\"user\":{\"id\":12,\"firstname\":\"Dana\","
            + "\"lastname\":\"Levi\",\"password\":\"enc12\",\"gender\":\"%s\"}}";

    private RegisterActivity_GSI activity;

    @Before
    public void setUp() {
        MainTestSupport.reset();
        activity = Robolectric.buildActivity(RegisterActivity_GSI.class).setup().get();
    }

    /**
     * idle after the click lets posted dialog work run before the assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emailFormTogglesAndOpensTheLogInAndSignUpDialogs() {
        View form = activity.findViewById(R.id.email_sign_in_form);
        assertEquals(View.GONE, form.getVisibility());
        // The same button toggles the form: this click shows it, and the click further down hides
        // it again.
        click(R.id.register_with_email_button);
        assertEquals(View.VISIBLE, form.getVisibility());

        click(R.id.email_log_in);
        assertTrue(getLatestDialog() instanceof EmailLoginDialog);
        getLatestDialog().dismiss();

        click(R.id.email_sign_in);
        Dialog signUp = getLatestDialog();
        fill(signUp, R.id.first_name, "Dan");
        fill(signUp, R.id.last_name, "Cohen");
        ((Spinner) signUp.findViewById(R.id.gender)).setSelection(1);
        fill(signUp, R.id.email, "dan@example.com");
        fill(signUp, R.id.password, "pw1234");
        fill(signUp, R.id.password_verification, "pw1234");
        signUp.findViewById(R.id.register_with_email).performClick();
        // The sign-up dialog sends a form keyed by e-mail, and spinner position 1 is sent as male
        // "1".
        assertEquals("Cohen", form("email", "dan@example.com").get("last_name"));
        assertEquals("1", form("email", "dan@example.com").get("male"));

        click(R.id.register_with_email_button);
        assertEquals(View.GONE, form.getVisibility());
        click(R.id.toggle_explanation);
        assertEquals(View.VISIBLE, activity.explanationText.getVisibility());
        // The first back only closes the explanation, and the second back finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.explanationText.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleSignInResultSendsTheAccountToLogIn() throws Exception {
        // Play services keep the first test's package manager and manifest values; this test's app is a new one.
        Field wrappers = Wrappers.class.getDeclaredField("zza"), manager = Wrappers.class.getDeclaredField("zzb");
        Field read = Class.forName("com.google.android.gms.common.internal.zzah").getDeclaredField("zzb");
        for (Field field : new Field[]{wrappers, manager, read})
            field.setAccessible(true);
        // Nulling the cached manager and clearing the static flag makes Play services look both up
        // again for this test's application.
        manager.set(wrappers.get(null), null);
        read.set(null, false);

        click(R.id.register_with_google_account_button);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with request code 1.
        assertEquals(1, request.requestCode);

        // A canceled result sends no log-in form.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(forms.isEmpty());

        GoogleSignInAccount account = GoogleSignInAccount.zaa("gid-1", "token-1", "dana@example.com", "Dana Levi",
                "Dana", "Levi", null, 0L, "obfuscated-1", new HashSet<>());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // The account's id is sent as google_id in the form keyed by its e-mail.
        assertEquals("gid-1", form("email", "dana@example.com").get("google_id"));
        // Offline the log-in reply is missing, which the connection-error dialog reports as code -1.
        assertTrue(waitFor(() -> dialogShows("קוד שגיאה: -1")));
    }

    private static SignInCredential credential(String id) {
        // Builds a credential in the safe-parcel format. Fields 1, 3, 4 and 7 go inside one
        // header-framed object, and the tests expect field 1 back as the e-mail and field 7 as
        // google_id.
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, id, false);
        SafeParcelWriter.writeString(parcel, 3, "Dana", false);
        SafeParcelWriter.writeString(parcel, 4, "Levi", false);
        SafeParcelWriter.writeString(parcel, 7, "id-token-1", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // The parcel is rewound so that createFromParcel reads from the start instead of from the
        // end of the written data.
        parcel.setDataPosition(0);
        return SignInCredential.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void identityServiceResultSendsTheCredentialToLogIn() {
        RegisterActivity_GIS gis = Robolectric.buildActivity(RegisterActivity_GIS.class).setup().get();
        Intent failed = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_CANCELED, failed, "status");
        // A canceled status leads to no form.
        gis.onActivityResult(1, Activity.RESULT_CANCELED, failed);
        assertTrue(forms.isEmpty());

        // The second id is a phone number rather than an e-mail. It still sends a form, but its
        // email field is present and null.
        for (String id : new String[]{"dana@example.com", "+972501234567"}) {
            Intent data = new Intent();
            SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
            SafeParcelableSerializer.serializeToIntentExtra(credential(id), data, "sign_in_credential");
            gis.onActivityResult(1, Activity.RESULT_OK, data);
        }
        assertEquals("id-token-1", form("email", "dana@example.com").get("google_id"));
        assertEquals(2, forms.size());
        assertTrue(forms.get(1).containsKey("email") && forms.get(1).get("email") == null);
    }

    @Test
    public void logInReplyOfAKnownAccountWelcomesAndCloses() {
        // Request 111 is the log-in reply, and the handled user is stored as signed in along with
        // the given google id.
        new RegistrationCallback(activity, "dana@example.com", "gid-1", "Dana", "Levi").handle(String.format(DANA, "female"), 111);

        assertTrue(UserSettings.isLoggedIn());
        assertEquals("gid-1", AppPrefs.userPrefs().getString("user_google_id", null));
        // The welcome dialog shows a greeting with the first and last names together with the
        // gender-specific message.
        assertTrue(dialogShows("שלום Dana Levi!") && dialogShows(activity.getString(R.string.female_welcome_msg)));
        getLatestDialog().dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInReplyOfAnUnknownAccountConfirmsTheNameThenSignsUp() {
        new RegistrationCallback(activity, "dan@example.com", "gid-2", "Dan", "Cohen")
                .handle("{\"status\":\"error\",\"code\":17,\"message\":\"unknown\"}", 111);
        Dialog confirm = getLatestDialog();
        assertEquals("Dan", text(confirm, R.id.first_name));
        ((Spinner) confirm.findViewById(R.id.gender)).setSelection(1);
        confirm.findViewById(R.id.positive_button).performClick();
        // The sign-up form is keyed by google_id here, and spinner position 1 again sends male
        // "1".
        assertEquals("dan@example.com", form("google_id", "gid-2").get("email"));
        assertEquals("1", form("google_id", "gid-2").get("male"));

        new SignInCallback(activity, true, "Dan", "Cohen", "dan@example.com", "gid-2")
                .handle("{\"status\":\"new\",\"uid\":13,\"pwd\":\"enc13\"}", 110);
        assertEquals(13, UserSettings.UserInfo.getUserId());
        assertEquals("dan@example.com", UserSettings.UserInfo.getEmail());
        assertEquals("gid-2", AppPrefs.userPrefs().getString("user_google_id", null));
        assertTrue(dialogShows("שלום Dan Cohen!"));
        getLatestDialog().dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInReplyErrorsAndAMissingGender() {
        RegistrationCallback callback = new RegistrationCallback(activity, "dana@example.com", "gid-1", "Dana", "Levi");
        // Code 19 raises the not-google dialog, and its positive button opens the e-mail log-in
        // dialog prefilled with the address.
        callback.handle("{\"status\":\"error\",\"code\":19,\"message\":\"not google\"}", 111);
        assertTrue(dialogShows(activity.getString(R.string.account_not_google)));
        ((AlertDialog) getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("dana@example.com", text(getLatestDialog(), R.id.email));

        // A known account without a valid gender: the confirmed names and gender update it (no sign-up).
        callback.handle(String.format(DANA, ""), 111);
        Dialog confirm = getLatestDialog();
        assertEquals("Levi", text(confirm, R.id.last_name));
        ((Spinner) confirm.findViewById(R.id.gender)).setSelection(2);
        confirm.findViewById(R.id.positive_button).performClick();
        // Spinner position 2 sends male "0". The update form has no google_id, and the user stays
        // signed out until the server answers.
        assertEquals("0", form("first_name", "Dana").get("male"));
        assertFalse(form("first_name", "Dana").containsKey("google_id"));
        assertFalse(UserSettings.isLoggedIn());

        // The server's answer to the update completes the log-in.
        ResponseConfirmAction action = new ResponseConfirmAction(activity, String.format(DANA, ""), "dana@example.com");
        // The confirmed names and gender are recorded first. Then an error reply to request 112
        // returns Boolean.FALSE and leaves the user signed out, while an "ok" reply signs in user
        // 12 as female.
        action.onPersonalInfoSubmitted(true, "Dana", "Levi", false);
        assertEquals(Boolean.FALSE, action.handle("{\"status\":\"error\",\"code\":2}", 112));
        assertFalse(UserSettings.isLoggedIn());
        action.handle("{\"status\":\"ok\"}", 112);
        assertEquals(12, UserSettings.UserInfo.getUserId());
        assertFalse(UserSettings.UserInfo.isMale());
        assertTrue(dialogShows(activity.getString(R.string.female_welcome_msg)));
    }
}
