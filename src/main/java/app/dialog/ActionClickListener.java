/*
 * Dialog button listener that calls the stored result callback when its button is pressed, and
 * skips the call when the callback is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.dialog.LoginResponseHandler.ResultCallback;

public final class ActionClickListener implements DialogInterface.OnClickListener {
   public final ResultCallback callback;
   public final int type;

   public ActionClickListener(ResultCallback callback, int type) {
      this.type = type;
      this.callback = callback;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Type 0 is passed for the "not now" button in showErrorDialog and 1 for the sign-up error
      // close button; every type value reaches the same null-checked onComplete call.
      switch(this.type) {
      case 0:
         ResultCallback first = this.callback;
         if (first != null) {
            first.onComplete();
         }
         return;
      default:
         ResultCallback other = this.callback;
         if (other != null) {
            other.onComplete();
         }
         return;
      }
   }
}
