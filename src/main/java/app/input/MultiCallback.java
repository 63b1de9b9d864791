package app.input;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.fragment.app.x_2;
import androidx.preference.Preference;

import app.categories.SettingsFragment;
import app.categories.VideosFragment;
import app.compat.ContextHelper;
import app.content.ApiClient;
import app.content.UserSettings;
import app.dialog.LoginResponseHandler;
import app.dialogs.EmailSignInDialog;
import app.dialogs.VideoReportDialog;
import app.events.DroppedEvent;
import app.logging.AppLog;
import app.logging.LogBackend;
import app.prefs.AppPrefs;
import app.storage.EventStore;
import app.tasks.CompleteListener;
import app.tasks.SuccessListener;
import app.tasks.TaskHandle;
import app.ui.Toaster;
import app.view.ReceivedContent;
import app.view.ViewHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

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
		implements MenuWrapper, EventStore.Function, SuccessListener, CompleteListener, LoginResponseHandler.ResultCallback, ApiClient.ResponseHandler, Preference.d_2 {

	//Callback target, cast according to kind:
	public final Object target;
	/**
	 * Selects the branch in apply (1 groups rows into a map, anything else records dropped events)
	 * and in onResponse (6 goes to the report dialog, anything else is the block-video reply).
	 */
	public final int kind;


	public MultiCallback( final int pKind , final Object pTarget ) {
		kind = pKind;
		target = pTarget;
	}


	//LOGIN CALLBACK:
	@Override
	public void onSuccess() {

		final EmailSignInDialog dialog = (EmailSignInDialog) target;

		// The dialog closes only once the login really took effect. Otherwise it stays open and
		// setViewState(true, false) is applied.
		if( UserSettings.isLoggedIn() ) {
			dialog.dismiss();
		} else {
			dialog.setViewState( true, false );
		}

	}


	//Task completion: cancels the scheduled future.
	@Override
	public void onComplete( final TaskHandle pTask ) {
		((ScheduledFuture) target).cancel( false );
	}


	//Google sign-in intent:
	@Override
	public void onSuccess( final Object pStartedActivityFuture ) {

		final RegisterActivity_GIS activity = (RegisterActivity_GIS) target;

		try {

			// Request code 1, with no fill-in intent, flags or options. A failed send is only
			// logged, never rethrown.
			activity.startIntentSenderForResult( ((PendingIntent) pStartedActivityFuture).getIntentSender(), 1, null, 0, 0, 0, null );

		} catch( final IntentSender.SendIntentException pException ) {
			// Logs under the AppLog class lock. If no backend is set, the error is dropped.
			synchronized( AppLog.class ) {
				LogBackend backend = AppLog.backend;
				if( backend != null ) {
					backend.error( "Google Sign-In Error: ", pException );
				}
			}
		}

	}


	//ContentInputConnection:
	public boolean onCommitContent( CommittedContent pContentInfo, int pFlags, Bundle pOpts ) {

		boolean committed = false;

		// Flag bit 1: the content's permission has to be requested before it is passed on
		if( Build.VERSION.SDK_INT >= 25 && (pFlags & 1) != 0 ) {

			try {
				pContentInfo.impl.requestPermission();
			} catch( Exception e ) {
				Log.w( "InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e );
				// Returning false lets the caller fall back to the wrapped connection's own
				// commit.
				return committed;
			}

			InputContentInfo inputContentInfo = (InputContentInfo) pContentInfo.impl.unwrap();
			if( pOpts == null ) {
				pOpts = new Bundle();
			} else {
				// Copies the Bundle so the caller's options are not changed by the extra added
				// below.
				pOpts = new Bundle( pOpts );
			}
			pOpts.putParcelable( "androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo );
		}

		ClipData clipData = new ClipData(
				pContentInfo.impl.getDescription(),
				new ClipData.Item( pContentInfo.impl.getContentUri() )
		);

		ReceivedContent.Builder builder;
		// API 31 and up use the platform builder, older versions the compat one. Both get the same
		// clip and the same source value.
		if( Build.VERSION.SDK_INT >= 31 ) {
			builder = new ReceivedContent.PlatformBuilder( clipData, 2 );
		} else {
			builder = new ReceivedContent.CompatBuilder( clipData, 2 );
		}

		builder.setLinkUri( pContentInfo.impl.getLinkUri() );
		builder.setExtras( pOpts );

		ReceivedContent content = builder.build();

		View view = (View) target;
		ReceivedContent fallback = ViewHelper.receiveContent( view, content );

		// True only when the view consumed all of the content. A returned remainder means the
		// caller must fall back.
		return fallback == null;

	}


	//Cursor callbacks:
	@Override
	public Object apply( Object pCursor ) {

		Map thatMap;
		Cursor cursor;

		switch( kind ) {

			case 1:
				thatMap = (Map) target;
				cursor = (Cursor) pCursor;

				// Column 0 is the key, and columns 1 and 2 form an entry. Rows with the same key
				// share one set, for example rows (5,a,b) and (5,c,d) give 5 → {(a,b),(c,d)}.
				while( cursor.moveToNext() ) {

					long collPosition = cursor.getLong( 0 );
					Set<EventStore.Entry> dbCollection = (Set<EventStore.Entry>) thatMap.get( collPosition );
					if( dbCollection == null ) {
						dbCollection = new HashSet<>();
						thatMap.put( collPosition, dbCollection );
					}

					dbCollection.add( new EventStore.Entry( cursor.getString( 1 ), cursor.getString( 2 ) ) );

				}

				break;
			default:
				EventStore dbRef = (EventStore) target;
				cursor = (Cursor) pCursor;

				while( cursor.moveToNext() ) {

					// Column 0 is a count and column 1 a source. Each row records that many drops
					// with reason MAX_RETRIES_REACHED.
					int count = cursor.getInt( 0 );
					String source = cursor.getString( 1 );
					dbRef.recordDropped( count, DroppedEvent.Reason.MAX_RETRIES_REACHED, source );

				}

				break;

		}

		return null;

	}


	//ResponseHandler:
	@Override
	public Object onResponse( String pServerResponse, int pServerResultCode ) {

		VideosFragment videosFragment;
		switch( kind ) {

			default:

				videosFragment = (VideosFragment) target;
				String tag = VideosFragment.TAG;

				try {

					JSONObject json_response = new JSONObject( pServerResponse );

					// Only an "error" status is reported. A missing "status" key throws
					// JSONException, which is only logged.
					if( json_response.getString( "status" ).equals( "error" ) ) {
						AppLog.log( tag, "Block-Video: Server Error" );
						ApiClient.logStatusResponse( json_response, tag );
						Toaster.create( videosFragment.mainActivity, R.string.server_op_failed, 0, 0 ).show();
					}

				} catch( final JSONException pExpJ ) {
					AppLog.log( tag, "Block-Video: JSON-Parsing Error: " + pExpJ.toString() );
				} catch( final Exception pExpG ) {
					AppLog.log( tag, "Block-Video: Error processing received server-response: " + pExpG.toString() );
					pExpG.printStackTrace();
				}

				break;

			case 6:
				return ((VideoReportDialog) target).processServerResponse( pServerResponse );
		}

		// The block-video branch always returns "OK", even after a logged failure.
		return "OK";

	}


	//Preference callback, opens the about page:
	@Override
	public void c( Preference p ) {

		SettingsFragment settingsFragment;
		settingsFragment = (SettingsFragment) target;

		Intent intent = new Intent( settingsFragment.G(), WebBrowsingActivity.class );

		// The page address comes from prefs, with a built-in default when unset.
		String aboutUrl = AppPrefs.get().getString( "about_url", "https://about.example/Html/About.html" );

		intent.putExtra( "BackButtonNavigatesBack", true );
		intent.putExtra( "WebPageURL", aboutUrl );
		intent.putExtra( "ClearCache", true );
		intent.putExtra( "ClearDiskFiles", true );

		x_2 host = settingsFragment.u;
		// Without a host there is no context to launch from, so this throws rather than doing
		// nothing.
		if( host == null ) {
			throw new IllegalStateException( "Fragment " + settingsFragment + " not attached to Activity" );
		}

		Context hostContext = host.d;
		ContextHelper.Launcher.startActivity( hostContext, intent, null );

	}


}
