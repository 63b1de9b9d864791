/*
 * Button listener that reopens the email login dialog with the given email and password filled in;
 * closing that dialog fires the callback through a type-0 MultiDismissListener. showErrorDialog
 * uses it for its connect button when sign-up finds the email already registered.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.LoginResponseHandler.ResultCallback;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
   public final ResultCallback callback;
   public final Context context;
   public final String password;
   public final String email;

   public LoginDialogClickListener(Context context, String email, String password, ResultCallback callback) {
      this.context = context;
      this.email = email;
      this.password = password;
      this.callback = callback;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      LoginResponseHandler.showLoginDialog(this.context, this.email, this.password, new MultiDismissListener(0, this.callback));
   }
}
