package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.listeners.DismissHandler;
import app.listeners.MultiClickListener;

import java.util.ArrayList;
import java.util.StringTokenizer;

import garvaRio.GlatTube.R;

import tube.glat.GlatTubeApp;

import prefs.AppPrefs;
import logging.Logger;
import app.base.BaseDialog;

/**
 * "What's New" dialog. 
 */
public final class WhatsNewDialog extends BaseDialog {

//region Private Members
	public final static String TAG = WhatsNewDialog.class.getSimpleName ();
//endregion

//region Ctor
	public WhatsNewDialog (final Activity activity, final boolean doShowCheckbox) {
		super (activity);
		super.setContentView (R.layout.dialog_whats_new);

		// Get body text from preferences, or fallback to loading it from asset
		final SharedPreferences prefs = AppPrefs.getRemoteConfig ();
		// Text stored in preferences wins over the bundled asset; an empty stored string skips the
		// asset and leaves the layout's text.
		String bodyText = prefs.getString ("whats_new_msg_body", null);
		if (bodyText == null) {
			bodyText = loadText (activity, "new_in_version.htm");
		}

		// If text could be loaded, put it into the TextView
		if (! TextUtils.isEmpty (bodyText)) {
			final TextView body = findViewById (R.id.body);
			body.setText (bodyText);
		}

		// If checkbox should be shown, set up its handler, otherwise hide it
		if (doShowCheckbox) {
			dismissListener = new DismissHandler (1, this);
		}
		else {
			final View checkboxView = findViewById (R.id.do_not_show_again_checkbox);
			checkboxView.setVisibility (View.GONE);
		}

		final Button closeButton = findViewById (R.id.close_button);
		closeButton.setOnClickListener (new MultiClickListener (2, this));
	}
//endregion

//region Public Methods
	/** Returns whether the "What's New" dialog should be shown or not.
	 @return {@code true}, if the dialog should be shown
	 */
	public static boolean shouldShowWhatsNew () {

		final int currVersionCode = GlatTubeApp.packageInfo.versionCode;

		// Check that caller is up-to-date with current app version
		if (202 != currVersionCode) {
			if (GlatTubeApp.debuggerAttached) {
				// In debug builds: stop app with VerifyError
				throw new VerifyError ("'" + TAG + "' still refers app-version " +
									   202 + " [current = " + currVersionCode + "]");
			}
			Logger.error (TAG, "Still refers app-version 202, while current is " + currVersionCode);
			return false;
		}

		int lastVersionCode = -1;
		final ArrayList <Integer> versionHistoryList = retrieveVersionHistory ();

		if (versionHistoryList != null) {
			// The newest history entry is the current run, so release builds look one entry
			// further back to find the previous version; debug builds use the newest entry itself.
			final int offset = GlatTubeApp.debuggerAttached ? 1 : 2;
			if (versionHistoryList.size () >= offset) {
				lastVersionCode = versionHistoryList.get (versionHistoryList.size () - offset);
			}
		}

		// Was there actually a case to show the 'WhatsNew'-dialog?
		final boolean showWhatsNewForFinalRelease = (lastVersionCode < 200);

		final SharedPreferences prefs = AppPrefs.getAppPrefs ();
		// Is this the first start of a new version?
		final boolean doShowWhatsNewForNewerVersion = (currVersionCode > prefs.getInt ("WhatsNew_LastVersion", -1));

		// The user's "WhatsNew_Show" setting only matters once the current version has already
		// been recorded; a newer version forces the dialog again.
		return (showWhatsNewForFinalRelease &&
				(doShowWhatsNewForNewerVersion || prefs.getBoolean ("WhatsNew_Show", true)));

	}

	public static void showDialog (final Activity activity, final boolean doShowCheckbox) {
		final Dialog dlg = new WhatsNewDialog (activity, doShowCheckbox);
		final WindowManager.LayoutParams attribs = dlg.getWindow ().getAttributes ();
		attribs.windowAnimations = R.style.SlideUpWindowAnimation;
		dlg.show ();

		// Store last run version
		final int currVersionCode = GlatTubeApp.packageInfo.versionCode;
		final SharedPreferences prefs = AppPrefs.getAppPrefs ();
		// Only a newer version resets "WhatsNew_Show" to true, so a "do not show again" choice
		// survives restarts of the same version.
		if (currVersionCode > prefs.getInt ("WhatsNew_LastVersion", -1)) {
			final SharedPreferences.Editor edit = prefs.edit ();
			edit.putBoolean ("WhatsNew_Show", true);
			edit.putInt ("WhatsNew_LastVersion", currVersionCode);
			edit.apply ();
		}
	}
//endregion

//region Private Methods
	/** Loads the given asset as text; returns {@code null} if it could not be loaded. */
	private static String loadText (final Activity activity, final String assetName) {
		byte[] bytes = null;
		try {
			bytes = Logger.readBytes (activity.getAssets ().open (assetName));
		}
		catch (Exception e) {
			Logger.error (Logger.APP_TAG, "loadAsset: Error loading asset '" + assetName + "': " + e.toString ());
		}
		if (bytes == null) {
			Logger.error (TAG, "loadText: Error loading resource HTML '" + assetName + "'");
			return null;
		}
		// Decodes with the platform default charset.
		return new String (bytes);
	}

	/** Parses the stored ';'-separated version history; returns {@code null} on a parse error. */
	private static ArrayList <Integer> retrieveVersionHistory () {
		// Declared outside the try so the error log can show the raw string.
		String history = "";
		try {
			history = AppPrefs.getAppPrefs ().getString ("VersionHistory", "");
			final ArrayList <Integer> list = new ArrayList <> ();
			if (! history.isEmpty ()) {
				final StringTokenizer tokenizer = new StringTokenizer (history, ";");
				while (tokenizer.hasMoreElements ()) {
					final String entry = tokenizer.nextToken ();
					// Version code is the part before an optional '('
					int end = entry.indexOf ('(', 0);
					if (end < 0) {
						end = entry.length ();
					}
					// An entry such as "201(beta)" yields 201; a non-numeric entry throws and
					// makes the whole history null.
					list.add (Integer.valueOf (entry.substring (0, end).trim ()));
				}
			}
			return list;
		}
		catch (Exception e) {
			Logger.error ("GlatTubeApp", "retrieveVersionHistory: Error parsing version-history string \"" +
										 history + "\": " + e.toString ());
			return null;
		}
	}
//endregion

//region Overrides
	@Override public final void onStart () {
		super.onStart ();

		// Stretch the dialog to full width, height wraps the content
		final Window window = getWindow ();
		if (window != null) {
			// Done in onStart because the window layout set earlier can be overridden when the
			// dialog is shown.
			window.setLayout (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
//endregion
}
