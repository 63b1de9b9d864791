/*
 * Interprets the JSON replies to log-in and sign-up requests, stores the user's login through
 * UserSettings on success, and shows the matching welcome or error dialog. A reply carries a
 * status field: "existing" or "new" bring user data, and "error" brings a numeric code and a
 * message. The listener classes alongside close the loop by calling the caller's ResultCallback
 * when the user finishes with a dialog. A shared listener also logs the outcome of a sign-out
 * task.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import alert.DialogBuilder;

import app.content.UserSettings;

import app.dialogs.DialogButtonListener;
import app.dialogs.EmailLoginDialog;

import app.listeners.OnDismissDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import garvaRio.GlatTube.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.Logger;

public final class LoginResponseHandler {
   /**
    * Only logs, with no other effect: a success line, the exception when the task holds one, and
    * otherwise the task's result.
    */
   public static final OnCompleteListener<Void> signOutCallback = new OnCompleteListener<Void>() {
      @Override
      public final void onComplete(Task<Void> task) {
         if (task.isSuccessful()) {
            Logger.info("f", new StringBuilder("Sign Out Successful: ").append(task.isSuccessful()).toString());
         } else if (task.getException() != null) {
            StringBuilder builder = new StringBuilder("Sign Out Error: ");
            builder.append(task.getException().toString());
            Logger.warn("f", builder.toString());
         } else {
            StringBuilder builder = new StringBuilder("Sign Out Result: ");
            builder.append(task.getResult());
            Logger.warn("f", builder.toString());
         }
      }
   };

   /**
    * Returns 0 on success and also for any status other than existing or error, the server's code
    * for status error, 1000 when the gender is neither male nor female, -1 for a null response and
    * -2 when parsing fails or a required field is missing. When silent is set no dialog is shown
    * and the callback is never used.
    */
   public static int processLogInResponse(Context context, String response, String email, String password, String googleId, boolean silent, ResultCallback callback) {
      if (response == null) {
         Logger.warn("f", "processLogInResponse: null response");
         return -1;
      } else {
         int result;
         try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            if (status.equalsIgnoreCase("existing")) {
               JSONObject user = json.getJSONObject("user");
               String gender = user.getString("gender");
               // Gender is compared without regard to case, so "Male" and "MALE" both pass.
               boolean validGender = gender.equalsIgnoreCase("male") || gender.equalsIgnoreCase("female");

               if (!validGender) {
                  // Returns before anything is saved or shown, so the caller gets 1000 and no
                  // dialog appears.
                  return 1000;
               }

               int uid = user.getInt("id");
               String firstName = user.getString("firstname");
               String lastName = user.getString("lastname");
               String serverPassword = user.getString("password");
               // validGender already holds here, so any value that is not female means male.
               boolean isMale = !gender.equalsIgnoreCase("female");

               Logger.info("f", "processLogInResponse: Log-In Success: UID = " + uid);
               // Email, password and googleId come from the caller, not from the reply; the reply
               // supplies the uid, the names and a server-side password.
               UserSettings.saveUserLogin(uid, isMale, firstName, lastName, email, password, serverPassword, googleId);
               if (!silent) {
                  // The callback runs only after the welcome dialog is dismissed.
                  showWelcomeDialog(context, isMale, new ActionDismissListener(callback, 0));
               }

               result = 0;
            } else {
               // A status that is neither existing nor error leaves result at 0, the same value as
               // success, and saves nothing.
               result = 0;
               if (status.equalsIgnoreCase("error")) {
                  // The error code becomes the return value even when silent, so a caller can act
                  // on it without a dialog.
                  result = json.getInt("code");
                  Logger.info("f", "processLogInResponse: Log-In Error: Code = " + result + ", Message = " + json.getString("message"));
                  if (!silent) {
                     AlertDialog.Builder dialog;
                     // Codes 11 to 15 share a generic dialog that shows the number, 17 to 20 get
                     // their own messages, and any other code shows nothing; none of these dialogs
                     // call the callback.
                     if (result >= 11 && result <= 15) {
                        dialog = new DialogBuilder(context);
                        dialog.setTitle(R.string.user_registration_error);
                        dialog.setMessage("שגיאת מערכת מס': " + result);
                        dialog.setNegativeButton(R.string.close, null);
                        dialog.show();
                     } else if (result == 17) {
                        Logger.info("f", "processLogInResponse: User " + email + " is not registered");
                        String message = "שם המשתמש " + email + " אינו רשום במערכת.\r\n\r\n";
                        dialog = new DialogBuilder(context);
                        dialog.setTitle(R.string.user_registration_error);
                        dialog.setMessage(message);
                        dialog.setNegativeButton(R.string.close, null);
                        dialog.show();
                     } else if (result == 18) {
                        Logger.info("f", "processLogInResponse: Google-ID Not Verified");
                        dialog = new DialogBuilder(context);
                        dialog.setTitle(R.string.user_registration_error);
                        dialog.setMessage(R.string.google_id_mismatch);
                        dialog.setNeutralButton(R.string.close, null);
                        dialog.show();
                     } else if (result == 19) {
                        Logger.info("f", "processLogInResponse: " + email + " is not registered as a Google account");
                        dialog = new DialogBuilder(context);
                        dialog.setTitle(R.string.user_registration_error);
                        dialog.setMessage(R.string.account_not_google);
                        dialog.setNeutralButton(R.string.close, null);
                        dialog.show();
                     } else if (result == 20) {
                        Logger.info("f", "processLogInResponse: Incorrect password");
                        dialog = new DialogBuilder(context);
                        dialog.setTitle(R.string.user_registration_error);
                        dialog.setMessage(R.string.password_incorrect);
                        dialog.setNeutralButton(R.string.close, null);
                        dialog.show();
                     }
                  }
               }
            }
         } catch (JSONException e) {
            Logger.warn("f", new StringBuilder("processLogInResponse: JSON-Parsing Error: ").append(e.toString()).toString());
            e.printStackTrace();
            result = -2;
         }

         return result;
      }
   }

   /**
    * Handles the reply to a sign-up request: status new saves the login and greets the user, and
    * error shows a dialog chosen by code. A null or unparsable reply is only logged, and an
    * unknown status or code does nothing, so the callback fires only from dialogs that are given
    * it.
    */
   public static void processSignInResponse(Context context, String response, boolean isMale, String firstName, String lastName, String email, String password, String googleId, ResultCallback callback) {
      if (response == null) {
         Logger.warn("f", "processSignInResponse: null response");
      } else {
         try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            if (status.equalsIgnoreCase("new")) {
               // On success uid and pwd sit at the top level of the reply, unlike log-in where
               // they sit under user; the names and gender come from the caller.
               int uid = json.getInt("uid");
               String serverPassword = json.getString("pwd");
               Logger.info("f", "processSignInResponse: Sign-In Success: UID = " + uid);
               UserSettings.saveUserLogin(uid, isMale, firstName, lastName, email, password, serverPassword, googleId);
               // Type 1 makes the dismiss listener call the callback once the welcome dialog
               // closes.
               showWelcomeDialog(context, isMale, new MultiDismissListener(1, callback));
            } else if (status.equalsIgnoreCase("error")) {
               int code = json.getInt("code");
               String message = json.getString("message");
               Logger.info("f", "processSignInResponse: Sign-In Error: Code = " + code + ", Message = " + message);
               if (code >= 11 && code <= 15) {
                  AlertDialog.Builder dialog = new DialogBuilder(context);
                  dialog.setTitle(R.string.user_registration_error);
                  dialog.setMessage("שגיאת מערכת מס': " + code);
                  dialog.setNegativeButton(R.string.close, null);
                  dialog.show();
               } else if (code == 16) {
                  // If the reply lacks uid, getInt throws JSONException here, which skips the
                  // dialog and is logged as a parsing error.
                  Logger.info("f", "processSignInResponse: User " + email + " is already registered. UID = " + json.getInt("uid") + ".");
                  String text = "שם המשתמש " + email + " כבר רשום במערכת.\r\n\r\nהאם תרצה להתחבר באמצעותו?";
                  // Offers to log in with the same email and password instead of registering.
                  showErrorDialog(context, text, email, password, callback);
               } else if (code >= 1 && code <= 10) {
                  // optInt yields 0 when internalErrNo is absent or not a number, so the dialog
                  // shows 0 instead of failing.
                  int dbError = json.optInt("internalErrNo");
                  String text = "קוד שגיאה: " + dbError + "\r\nמידע: " + message + "\r\n\r\nנא לנסות שוב בהמשך.";
                  Logger.warn("f", "processSignInResponse: API Error-Code = " + code + ", DB Internal Error-Number = " + dbError);
                  AlertDialog.Builder dialog = new DialogBuilder(context);
                  dialog.setTitle(R.string.user_registration_error);
                  dialog.setMessage(text);
                  // The callback is tied to this button's click, not to the dialog's dismissal.
                  dialog.setNeutralButton(R.string.close, new ActionClickListener(callback, 1));
                  dialog.show();
               }
            }
         } catch (JSONException e) {
            Logger.warn("f", new StringBuilder("processSignInResponse: JSON-Parsing Error: ").append(e.toString()).toString());
            e.printStackTrace();
         }

      }
   }

   /**
    * Fills in the email and password fields only when given, then stores the listener on the
    * dialog's dismissListener field before showing it, so the listener is in place before the
    * dialog can close.
    */
   public static void showLoginDialog(Context context, String email, String password, MultiDismissListener listener) {
      EmailLoginDialog dialog = new EmailLoginDialog(context);
      if (email != null) {
         ((TextView)dialog.findViewById(R.id.email)).setText(email);
      }

      if (password != null) {
         ((TextView)dialog.findViewById(R.id.password)).setText(password);
      }

      dialog.dismissListener = listener;
      dialog.show();
   }

   /**
    * Connect reopens the login dialog with the same credentials, and the callback fires when that
    * dialog closes; the other button calls the callback at once.
    */
   public static void showErrorDialog(Context context, String message, String email, String password, ResultCallback callback) {
      AlertDialog.Builder dialog = new DialogBuilder(context);
      dialog.setTitle(R.string.user_registration_error);
      dialog.setMessage(message);
      LoginDialogClickListener connectListener = new LoginDialogClickListener(context, email, password, callback);
      dialog.setPositiveButton(R.string.connect, connectListener);
      ActionClickListener cancelListener = new ActionClickListener(callback, 0);
      dialog.setNegativeButton("לא כעת", cancelListener);
      dialog.show();
   }

   public static void showWelcomeDialog(Context context, boolean isMale, DialogInterface.OnDismissListener listener) {
      // Both callers call saveUserLogin before this, and the name in the title is read from
      // UserSettings.UserInfo.
      String title = new StringBuilder("שלום ").append(UserSettings.UserInfo.getFullName()).append("!").toString();
      String message = context.getResources().getString(isMale ? R.string.male_welcome_msg : R.string.female_welcome_msg);
      DialogBuilder dialog = new DialogBuilder(context);
      dialog.setTitle(title);
      dialog.setMessage(message);
      dialog.setNeutralButton(R.string.entrance, new DialogButtonListener(3));
      dialog.dismissListener = new OnDismissDispatcher(3, listener);
      // Not cancelable; the passed listener goes to an OnDismissDispatcher of type 3, which is set
      // as the dialog's dismissListener.
      dialog.setCancelable(false);
      dialog.show();
   }

   /**
    * Signals only that a login or sign-up dialog flow has ended; it carries no outcome.
    */
   public interface ResultCallback {
      void onComplete();
   }
}
