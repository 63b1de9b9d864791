package app.input;

import android.content.ClipData;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import app.events.DroppedEvent;
import app.storage.EventStore;
import app.tasks.CompleteListener;
import app.tasks.TaskHandle;
import app.view.ReceivedContent;
import app.view.ViewHelper;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;


/**
 * Moved out of the build: the members of MultiCallback that served other libraries' internals
 * (Firebase transport's event store, task completion, androidx commit-content). Nothing in the app calls them and they need those libraries' private classes,
 * so they are kept here as the first commit had them; the class in src/main/java keeps the app's roles.
 */
public final class MultiCallback implements MenuWrapper, EventStore.Function, CompleteListener {

	//Task completion: cancels the scheduled future.
	@Override
	public void onComplete( final TaskHandle pTask ) {
		((ScheduledFuture) target).cancel( false );
	}


	//ContentInputConnection:
	public boolean onCommitContent( CommittedContent pContentInfo, int pFlags, Bundle pOpts ) {

		// Nothing in this method sets committed to true, so the early return always reports false.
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

			// This is reached only on API 25 and up, where the platform InputContentInfo class
			// exists.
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

		// The clip holds a single item, the content URI, under the content's own description.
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

		// When flag bit 1 was clear or the API is below 25, pOpts is still the caller's Bundle or
		// null.
		builder.setLinkUri( pContentInfo.impl.getLinkUri() );
		builder.setExtras( pOpts );

		ReceivedContent content = builder.build();

		// In this role the target must be the View that receives the content.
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

		// Kind 1 groups rows into the target map. Every other kind reports the rows to the event
		// store.
		switch( kind ) {

			case 1:
				thatMap = (Map) target;
				cursor = (Cursor) pCursor;

				// Column 0 is the key, and columns 1 and 2 form an entry. Rows with the same key
				// share one set, for example rows (5,a,b) and (5,c,d) give 5 → {(a,b),(c,d)}.
				while( cursor.moveToNext() ) {

					long collPosition = cursor.getLong( 0 );
					// collPosition is boxed to a Long, so the map has to be keyed by Long values
					// for lookups to find earlier sets.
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

		// Both kinds act only through the target, so the result is always null.
		return null;

	}
}
