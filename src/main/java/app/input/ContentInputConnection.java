package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * Offers committed content to the MultiCallback first. The wrapped connection handles it only when
 * the callback declines.
 */
public final class ContentInputConnection extends InputConnectionWrapper {


	public final MenuWrapper callback;


	public ContentInputConnection( InputConnection pTarget , MultiCallback pCallback ) {
		super( pTarget , false );
		callback = pCallback;
	}


	@Override
	public boolean commitContent( InputContentInfo pInfo, int pFlags, Bundle pOpts ) {

		MenuWrapper listener = callback;
		InputContentInfo info = pInfo;
		CommittedContent content;
		// Below API 25, or when the info is null, no wrapper is built and null is passed on.
		if( info == null || Build.VERSION.SDK_INT < 25 ) {
			content = null;
		} else {
			content = new CommittedContent( new CommittedContent.Impl( info ) );
		}

		if( ((MultiCallback) listener).onCommitContent( content, pFlags, pOpts ) ) {
			return true;
		} else {
			return super.commitContent( pInfo, pFlags, pOpts );
		}

	}


}
