/*
 * Dismiss listener whose type decides what target holds and what happens. Types 0 and 1 treat
 * target as a ResultCallback and call it when it is not null. Any other type treats target as a
 * RegisterActivityBase and finishes it after its transition, but only while a user is logged in.
 */
package app.dialog;

import android.content.DialogInterface;

import app.content.UserSettings;

import app.dialog.LoginResponseHandler.ResultCallback;

import app.listeners.RegisterActivityBase;

public final class MultiDismissListener implements DialogInterface.OnDismissListener {
   public final int type;
   public final Object target;

   /**
    * Target must match type, or onDismiss throws ClassCastException; a null target is checked for
    * only in types 0 and 1.
    */
   public MultiDismissListener(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      switch(this.type) {
      case 0:
         ResultCallback loginCallback = (ResultCallback)this.target;
         if (loginCallback != null) {
            loginCallback.onComplete();
         }
         return;
      case 1:
         ResultCallback signInCallback = (ResultCallback)this.target;
         if (signInCallback != null) {
            signInCallback.onComplete();
         }
         return;
      default:
         RegisterActivityBase activity = (RegisterActivityBase)this.target;
         if (UserSettings.isLoggedIn()) {
            activity.finishAfterTransition();
         }
         return;
      }
   }
}
