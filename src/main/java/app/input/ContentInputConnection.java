/*
 * Wraps an input connection so that rich content committed by a keyboard goes first to a listener,
 * and only if the listener declines does the call reach the wrapped connection. On platforms
 * before N_MR1, or when no content info is supplied, the listener receives null content.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ContentInputConnection extends InputConnectionWrapper {


	public final InputConnectionCompat.OnCommitContentListener callback;


	public ContentInputConnection( InputConnection pTarget , InputConnectionCompat.OnCommitContentListener pCallback ) {
		// Passing false makes the wrapped target fixed, so setTarget cannot replace it later.
		super( pTarget , false );
		callback = pCallback;
	}


	@Override
	public boolean commitContent( InputContentInfo pInfo, int pFlags, Bundle pOpts ) {

		InputConnectionCompat.OnCommitContentListener listener = callback;
		InputContentInfo info = pInfo;
		InputContentInfoCompat content;
		if( info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ) {
			content = null;
		} else {
			content = InputContentInfoCompat.wrap( info );
		}

		if( listener.onCommitContent( content, pFlags, pOpts ) ) {
			return true;
		} else {
			return super.commitContent( pInfo, pFlags, pOpts );
		}

	}


}
