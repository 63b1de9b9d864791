/*
 * Dismiss listener that calls the stored result callback once the dialog closes, however it was
 * closed, and skips the call when the callback is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.dialog.LoginResponseHandler.ResultCallback;

public final class ActionDismissListener implements DialogInterface.OnDismissListener {
   public final ResultCallback callback;
   public final int type;

   public ActionDismissListener(ResultCallback callback, int type) {
      this.type = type;
      this.callback = callback;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      // processLogInResponse passes type 0 and hands this listener to showWelcomeDialog; every
      // type value reaches the same null-checked onComplete call.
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
