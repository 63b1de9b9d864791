/*
 * Preference click handler whose mode picks the action. The account mode opens the logged-in user
 * dialog, or the registration screen when no user is logged in. Any other mode shows the
 * what's-new dialog.
 */
package app.categories;

import androidx.preference.Preference;

import app.content.UserSettings;
import app.dialogs.LoggedUserDialog;
import app.dialogs.WhatsNewDialog;

import tube.glat.Activities.MainActivity;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener
{
	public final int mode;
	public final SettingsFragment fragment;

	public SettingsClickListener (SettingsFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference p) {
		final SettingsFragment f = this.fragment;

		// Every branch returns true, marking the click handled.
		switch (mode) {
			case SettingsFragment.ACCOUNT_ACTION_ID:
				if (UserSettings.isLoggedIn())
					new LoggedUserDialog(f.requireActivity()).show();
				else {
					MainActivity activity = (MainActivity) f.requireActivity();
					activity.openRegister();
				}
				return true;
			default:
				WhatsNewDialog.showDialog(f.requireActivity(), false);
				return true;
		}
	}
}
