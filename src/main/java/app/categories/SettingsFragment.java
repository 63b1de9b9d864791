package app.categories;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.content.UserSettings;
import app.drawable.DrawableUtils;
import app.input.MultiCallback;
import app.prefs.AppPrefs;

import search.ResultCallback;

import tube.glat.Activities.MainActivity;

import garvaRio.GlatTube.R;

/**
 * While this screen is shown, the main bottom bar and floating button are hidden. a0 restores
 * them.
 */
public class SettingsFragment extends androidx.preference.b_2 {

	public static final int ACCOUNT_ACTION_ID = 0;

	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(L().getColor(R.color.settings_background));

		// The host must be MainActivity, or this cast throws.
		MainActivity activity = (MainActivity) G();
		activity.bottomAppBar.setVisibility(View.GONE);
		activity.floatingActionButton.setVisibility(View.GONE);

		// refreshAppVersion also refreshes the user entry, so both are current when the view
		// appears.
		refreshAppVersion();

		// Registered with the O() owner, and removed in a0 with the same owner. Keep the two calls
		// paired.
		UserSettings.filterNotifier.d(O(), new ResultCallback(1, this));

		return view;
	}

	@Override
	public final void a0() {
		// Undoes the hiding done in onCreateView before the superclass tears down.
		final MainActivity activity = (MainActivity) G();
		activity.bottomAppBar.setVisibility(View.VISIBLE);
		activity.floatingActionButton.setVisibility(View.VISIBLE);

		UserSettings.filterNotifier.i(O());

		super.a0();
	}

	@Override
	public final void d0() {
		super.d0();
		refreshUserPreference();  // in case of user logout, refresh UI components
	}

	@Override
	public final void t0 (String rootKey) {

		// Fails fast unless this runs after super.onCreate has set X.
		final androidx.preference.e_2 preferenceManager = X;
		if (preferenceManager == null) {
			throw new RuntimeException("This should be called after super.onCreate.");
		}
		final PreferenceScreen screen = preferenceManager.c(n0(), null);

		Preference preference = screen;
		// With a rootKey, only that sub-screen is shown, and the key must name a PreferenceScreen.
		if (rootKey != null) {
			preference = screen.y(rootKey);
			if (!(preference instanceof PreferenceScreen)) {
				throw new IllegalArgumentException(
						"Preference object with key " + rootKey + " is not a PreferenceScreen");
			}
		}
		u0((PreferenceScreen) preference);

		Preference prefAboutUs = this.a("about");
		prefAboutUs.g = new MultiCallback(7, this);

		Preference prefAppVersion = this.a("app_ver_info");
		// Mode 1 makes the version entry show the what's-new dialog.
		prefAppVersion.g = new SettingsClickListener(this, 1);
	}

	public final void refreshUserPreference () {

		Preference preference_user = this.a("user");
		if (preference_user == null) {
			throw new IllegalStateException("'user' Preference is missing");
		}

		int userImageId;
		if (UserSettings.isLoggedIn()) {
			userImageId = UserSettings.UserInfo.isMale()? R.drawable.profile_man : R.drawable.profile_woman;
		}
		else {
			userImageId = R.drawable.ic_user_config;
		}
		Drawable userImage = DrawableUtils.getDrawable(preference_user.c, userImageId);
		if (preference_user.l != userImage) {
			preference_user.l = userImage;
			preference_user.k = 0;
			preference_user.g();
		}
		preference_user.k = userImageId;

		String fullName = UserSettings.isLoggedIn()? UserSettings.UserInfo.getFullName() : M(R.string.not_connected);
		if (!TextUtils.equals(fullName, preference_user.i)) {
			preference_user.i = fullName;
			preference_user.g();
		}

		String loginInfo;
		if (UserSettings.isLoggedIn()) {
			// A stored "user_google_id" marks a Google login; any other login is labelled as an
			// email account.
			boolean isGoogleAcc = UserSettings.isLoggedIn() && AppPrefs.getPreferences().getString("user_google_id", null) != null;
			loginInfo = new StringBuilder()
					.append(M(isGoogleAcc? R.string.google_account : R.string.email_account))
					.append(": ")
					.append(UserSettings.UserInfo.getEmail())
					.toString();
		} else {
			loginInfo = M(R.string.click_to_connect);
		}
		preference_user.u(loginInfo);

		// Reattached on every refresh, so the listener always uses mode 0 for the account entry.
		preference_user.g = new SettingsClickListener(this, 0);
	}

	public final void refreshAppVersion () {
		refreshUserPreference();

		Preference preference_app_ver = this.a("app_ver_info");
		// Missing keys throw here, so a layout change surfaces at once.
		if (preference_app_ver == null) {
			throw new IllegalStateException("'app_ver_info' Preference is missing");
		}
		// Replaces every "app_ver" in the text from e() with the version string.
		preference_app_ver.u(
			preference_app_ver.e().toString().replace("app_ver", "2.0.2")
		);
	}
}
