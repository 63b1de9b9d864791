/*
 * Acts as one callback object for several screens: an email sign-in result, a Google sign-in
 * intent, server replies for blocking or reporting a video, and a settings click that opens the
 * about page. Each interface method casts target to the one type it expects, so an instance works
 * only when it is built with a target that matches the callback it is registered for. Only handle
 * reads kind, and the other methods ignore it.
 */
package app.input;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.view.Gravity;

import androidx.preference.Preference;

import com.google.android.material.snackbar.Snackbar;

import app.categories.SettingsFragment;
import app.categories.VideosFragment;
import app.content.ApiClient;
import app.content.UserSettings;
import app.dialog.LoginResponseHandler;
import app.dialogs.EmailSignInDialog;
import app.dialogs.VideoReportDialog;
import app.ui.Toaster;

import com.google.android.gms.tasks.OnSuccessListener;

import logging.LogWriter;
import logging.Logger;

import prefs.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import garvaRio.GlatTube.R;
import garvaRio.SDK.UI.Activities.WebBrowsingActivity;

import tube.glat.Activities.RegisterActivity_GIS;

/**
 * Implements several callback interfaces for different targets; {@code kind} selects the behaviour where one
 * interface serves more than one target.
 */
public final class MultiCallback
		implements OnSuccessListener, LoginResponseHandler.ResultCallback, ApiClient.ResponseHandler, Preference.OnPreferenceClickListener {

	//Callback target, cast according to kind:
	public final Object target;
	/**
	 * Selects the branch in handle (6 goes to the report dialog, anything else is the block-video reply).
	 */
	public final int kind;


	public MultiCallback( final int pKind , final Object pTarget ) {
		kind = pKind;
		target = pTarget;
	}


	//LOGIN CALLBACK:
	@Override
	public void onComplete() {

		// When sign-in completes, the dialog closes for a logged-in user; otherwise it stays open
		// and setViewState is called with true, false.
		final EmailSignInDialog dialog = (EmailSignInDialog) target;

		if( UserSettings.isLoggedIn() ) {
			dialog.dismiss();
		} else {
			dialog.setViewState( true, false );
		}

	}


	//Google sign-in intent:
	@Override
	public void onSuccess( final Object pSignInIntent ) {

		final RegisterActivity_GIS activity = (RegisterActivity_GIS) target;

		try {

			// The success value is treated as a PendingIntent, and its sender is launched so the
			// result comes back to the activity under request code 1.
			activity.startIntentSenderForResult( ((PendingIntent) pSignInIntent).getIntentSender(), 1, null, 0, 0, 0, null );

		} catch( final IntentSender.SendIntentException pException ) {
			// Logs under the Logger class lock. If no backend is set, the error is dropped.
			synchronized( Logger.class ) {
				LogWriter backend = Logger.defaultLogSink;
				if( backend != null ) {
					backend.error( "Google Sign-In Error: ", pException );
				}
			}
		}

	}


	//ResponseHandler:
	@Override
	public Object handle( String pServerResponse, int pServerResultCode ) {

		VideosFragment videosFragment;
		switch( kind ) {

			default:

				// Only a reply whose status is error produces a log entry and a failure toast, and
				// any other status passes silently. Parse errors and other exceptions are only
				// logged, and this branch still returns OK.
				videosFragment = (VideosFragment) target;
				String tag = VideosFragment.TAG;

				try {

					JSONObject json_response = new JSONObject( pServerResponse );

					if( json_response.getString( "status" ).equals( "error" ) ) {
						Logger.log( tag, "Block-Video: Server Error" );
						ApiClient.logStatusResponse( json_response, tag );
						Toaster.makeToast( videosFragment.mainActivity, R.string.server_op_failed, Snackbar.LENGTH_LONG, Gravity.NO_GRAVITY ).show();
					}

				} catch( final JSONException pExpJ ) {
					Logger.log( tag, "Block-Video: JSON-Parsing Error: " + pExpJ.toString() );
				} catch( final Exception pExpG ) {
					Logger.log( tag, "Block-Video: Error processing received server-response: " + pExpG.toString() );
					pExpG.printStackTrace();
				}

				break;

			case 6:
				// The report dialog parses the reply itself, and its return value is passed back
				// in place of OK.
				return ((VideoReportDialog) target).processServerResponse( pServerResponse );
		}

		return "OK";

	}


	//Preference callback, opens the about page:
	@Override
	public boolean onPreferenceClick( Preference p ) {

		SettingsFragment settingsFragment;
		settingsFragment = (SettingsFragment) target;

		// The page address comes from user preferences under about_url, with a built-in default.
		// The extras ask the browser to clear its cache and disk files and to enable back
		// navigation.
		Intent intent = new Intent( settingsFragment.requireActivity(), WebBrowsingActivity.class );

		String aboutUrl = AppPrefs.userPrefs().getString( "about_url", "https://about.example/Html/About.html" );

		intent.putExtra( "BackButtonNavigatesBack", true );
		intent.putExtra( "WebPageURL", aboutUrl );
		intent.putExtra( "ClearCache", true );
		intent.putExtra( "ClearDiskFiles", true );

		if( settingsFragment.getHost() == null ) {
			throw new IllegalStateException( "Fragment " + settingsFragment + " not attached to Activity" );
		}

		settingsFragment.startActivity( intent );
		// Returning true marks the click as handled.
		return true;

	}


}
