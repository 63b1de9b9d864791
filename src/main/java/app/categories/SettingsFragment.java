package app.categories;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.Preference;

import app.content.UserSettings;
import app.input.MultiCallback;
import prefs.AppPrefs;

import search.ResultCallback;

import tube.glat.Activities.MainActivity;

import garvaRio.GlatTube.R;

/**
 * While this screen is shown, the main bottom bar and floating button are hidden. onDestroyView restores
 * them.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

	public static final int ACCOUNT_ACTION_ID = 0;

	@Override
	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setBackgroundColor(getResources().getColor(R.color.settings_background));

		// The host must be MainActivity, or this cast throws.
		MainActivity activity = (MainActivity) getActivity();
		activity.bottomAppBar.setVisibility(View.GONE);
		activity.floatingActionButton.setVisibility(View.GONE);

		// refreshAppVersion also refreshes the user entry, so both are current when the view
		// appears.
		refreshAppVersion();

		// Registered with the view's owner, and removed in onDestroyView with the same owner. Keep the two calls
		// paired.
		UserSettings.filterNotifier.observe(getViewLifecycleOwner(), new ResultCallback(1, this));

		return view;
	}

	@Override
	public final void onDestroyView() {
		// Undoes the hiding done in onCreateView before the superclass tears down.
		final MainActivity activity = (MainActivity) getActivity();
		activity.bottomAppBar.setVisibility(View.VISIBLE);
		activity.floatingActionButton.setVisibility(View.VISIBLE);

		UserSettings.filterNotifier.removeObservers(getViewLifecycleOwner());

		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshUserPreference();  // in case of user logout, refresh UI components
	}

	@Override
	public final void onCreatePreferences (Bundle savedInstanceState, String rootKey) {
		// Inflating stores the defaults of entries never set; that is no user change, so the settings
		// listener (which announces "applies on next run") does not hear it.
		AppPrefs.userPrefs().unregisterOnSharedPreferenceChangeListener(UserSettings.settingsListener);
		setPreferencesFromResource(R.xml.preferences, rootKey);
		AppPrefs.userPrefs().registerOnSharedPreferenceChangeListener(UserSettings.settingsListener);
	}

	public final void refreshUserPreference () {

		Preference preference_user = this.findPreference("user");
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
		Drawable userImage = AppCompatResources.getDrawable(preference_user.getContext(), userImageId);
		preference_user.setIcon(userImage);

		String fullName = UserSettings.isLoggedIn()? UserSettings.UserInfo.getFullName() : getString(R.string.not_connected);
		preference_user.setTitle(fullName);

		String loginInfo;
		if (UserSettings.isLoggedIn()) {
			// A stored "user_google_id" marks a Google login; any other login is labelled as an
			// email account.
			boolean isGoogleAcc = AppPrefs.userPrefs().getString("user_google_id", null) != null;
			loginInfo = new StringBuilder()
					.append(getString(isGoogleAcc? R.string.google_account : R.string.email_account))
					.append(": ")
					.append(UserSettings.UserInfo.getEmail())
					.toString();
		} else {
			loginInfo = getString(R.string.click_to_connect);
		}
		preference_user.setSummary(loginInfo);

		// Reattached on every refresh, so the listener always uses mode 0 for the account entry.
		preference_user.setOnPreferenceClickListener(new SettingsClickListener(this, ACCOUNT_ACTION_ID));
	}

	public final void refreshAppVersion () {
		refreshUserPreference();

		// Set here, so the listeners survive the screen rebuild on a filter change.
		Preference prefAboutUs = this.findPreference("about");
		prefAboutUs.setOnPreferenceClickListener(new MultiCallback(7, this));

		Preference preference_app_ver = this.findPreference("app_ver_info");
		// Missing keys throw here, so a layout change surfaces at once.
		if (preference_app_ver == null) {
			throw new IllegalStateException("'app_ver_info' Preference is missing");
		}
		// Mode 1 makes the version entry show the what's-new dialog.
		preference_app_ver.setOnPreferenceClickListener(new SettingsClickListener(this, 1));
		// Replaces every "app_ver" in the summary with the version string.
		preference_app_ver.setSummary(
			preference_app_ver.getSummary().toString().replace("app_ver", "2.0.2")
		);
	}
}
