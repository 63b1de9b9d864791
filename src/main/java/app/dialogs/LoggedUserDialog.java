/*
 * Dialog for a logged-in user that fills its layout from UserSettings and stored preferences: a
 * gendered title and picture, the full name, the e-mail, an icon for Google or e-mail login, and
 * how long the login has lasted. The logout button gets a LogoutClickListener that is told whether
 * the login came through Google.
 */
package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseDialog;
import app.content.UserSettings;
import prefs.AppPrefs;
import app.util.DateUtils;

import java.util.Date;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

public final class LoggedUserDialog extends BaseDialog {
    public final MainActivity activity;

    public LoggedUserDialog(FragmentActivity activity) {
        super(activity);
        // Cast so the logout listener can reach openRegister; a host that is not MainActivity
        // throws ClassCastException here.
        this.activity = (MainActivity) activity;
        
        // Fails before any layout is set, so the dialog is never built without a logged-in user.
        if (!UserSettings.isLoggedIn()) {
            throw new RuntimeException(
                new StringBuilder("The '")
                    .append(LoggedUserDialog.class.getSimpleName())
                    .append("' class is intended for use only when a user is logged on!")
                    .toString());
        }
        
        setContentView(R.layout.dialog_logged_user);
        
        boolean isMale = UserSettings.UserInfo.isMale();
        boolean hasValidLogin = UserSettings.isLoggedIn();
        boolean isGoogleLogin = false;
        
        if (hasValidLogin) {
            // Any stored Google id marks the account as a Google login; without one the e-mail
            // icon is used.
            String googleId = AppPrefs.userPrefs().getString("user_google_id", null);
            isGoogleLogin = googleId != null;
        }
        
        String lastLoginStr = AppPrefs.userPrefs().getString("LastLoginTime", null);
        Date lastLoginDate = null;
        
        if (lastLoginStr != null) {
            // If the stored time is missing, or DateUtils.parse yields null, lastLoginDate stays
            // null and no duration line is shown.
            lastLoginDate = DateUtils.parse(lastLoginStr, "yyyy-MM-dd HH:mm:ss");
        }
        
        String loginTimeText = null;
        if (lastLoginDate != null) {
            // Milliseconds since the last login divided by 86,400,000 gives fractional days; for
            // example 36 hours is 1.5 days, which Math.round makes 2, while 30 hours is 1.25 and
            // rounds to 1.
            float daysDiff = (float) ((new Date()).getTime() - lastLoginDate.getTime()) / (24.0F * 60.0F * 60.0F * 1000.0F);
            int roundedDays = Math.round(daysDiff);
            String formattedDate = DateUtils.format(lastLoginDate, "dd.MM.yy");
            
            // Below two rounded days only the start date is shown; from two days on the text also
            // includes the day count.
            if (roundedDays < 2) {
                loginTimeText = "\u05de\u05d7\u05d5\u05d1\u05e8 \u05d1\u05e8\u05e6\u05e3 \u05de- " + formattedDate
                        + " \u05dc\u05de\u05e0\u05d9\u05d9\u05e0\u05dd";
            } else {
                loginTimeText = "\u05de\u05d7\u05d5\u05d1\u05e8 \u05d1\u05e8\u05e6\u05e3 \u05db- " + roundedDays
                        + " \u05d9\u05de\u05d9\u05dd\n(\u05de- " + formattedDate + " \u05dc\u05de\u05e0\u05d9\u05d9\u05e0\u05dd)";
            }
        }
        
        TextView titleView = findViewById(R.id.title);
        titleView.setText(isMale ? R.string.male_user_connected : R.string.female_user_connected);
        
        ImageView profileImage = findViewById(R.id.profile_image);
        profileImage.setImageResource(isMale ? R.drawable.profile_man : R.drawable.profile_woman);
        
        TextView userNameView = findViewById(R.id.user_full_name);
        userNameView.setText(UserSettings.UserInfo.getFullName());
        
        ImageView accountTypeSign = findViewById(R.id.account_type_sign);
        accountTypeSign.setImageResource(isGoogleLogin ? R.drawable.ic_google_144 : R.drawable.ic_email_white_36dp);
        
        TextView userEmailView = findViewById(R.id.user_email);
        userEmailView.setText(UserSettings.UserInfo.getEmail());
        
        View loginDurationView = findViewById(R.id.login_duration);
        // With no last-login time the duration view is hidden rather than left empty.
        if (loginTimeText == null) {
            loginDurationView.setVisibility(View.GONE);
        } else {
            TextView loginDurationText = (TextView) loginDurationView;
            loginDurationText.setText(loginTimeText);
        }
        
        View logoutButton = findViewById(R.id.log_out);
        // isGoogleLogin is passed on so that logging out also signs out of Google when the account
        // came from there.
        logoutButton.setOnClickListener(new LogoutClickListener(this, isGoogleLogin));
    }
}
