package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import alerts.AppDialogBuilder;

import auth.AuthCallback;

import app.content.UserSettings;

import app.dialogs.DialogButtonListener;
import app.dialogs.EmailLoginDialog;

import app.listeners.OnDismissDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import garvaRio.GlatTube.R;

import tasks.CompletionListener;
import tasks.ResultTask;

import text.MessageBuilder;

import util.Logger;

public final class LoginResponseHandler {
   public static final CompletionListener<Void> signOutCallback = new CompletionListener<Void>() {
      @Override
      public final void onDone(ResultTask<Void> task) {
         if (task.isSuccessful()) {
            CompletionListener listener = signOutCallback;
            Logger.info("f", MessageBuilder.of("Sign Out Successful: ").append(task.isSuccessful()).toString());
         } else if (task.getException() != null) {
            CompletionListener listener = signOutCallback;
            StringBuilder builder = MessageBuilder.of("Sign Out Error: ");
            builder.append(task.getException().toString());
            Logger.warn("f", builder.toString());
         } else {
            CompletionListener listener = signOutCallback;
            StringBuilder builder = MessageBuilder.of("Sign Out Result: ");
            builder.append(task.getResult());
            Logger.warn("f", builder.toString());
         }
      }
   };

   public static int processLogInResponse(Context context, String response, String email, String password, String googleId, boolean silent, AuthCallback callback) {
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
               boolean validGender;
               if (!gender.equalsIgnoreCase("male") && !gender.equalsIgnoreCase("female")) {
                  validGender = false;
               } else {
                  validGender = true;
               }

               if (!validGender) {
                  return 1000;
               }

               int uid = user.getInt("id");
               String firstName = user.getString("firstname");
               String lastName = user.getString("lastname");
               String serverPassword = user.getString("password");
               boolean isMale;
               if (gender.equalsIgnoreCase("female")) {
                  isMale = false;
               } else {
                  isMale = true;
               }

               Logger.info("f", "processLogInResponse: Log-In Success: UID = " + uid);
               UserSettings.saveUserLogin(uid, isMale, firstName, lastName, email, password, serverPassword, googleId);
               if (!silent) {
                  showWelcomeDialog(context, isMale, new ActionDismissListener(callback, 0));
               }

               result = 0;
            } else {
               result = 0;
               if (status.equalsIgnoreCase("error")) {
                  result = json.getInt("code");
                  StringBuilder logBuilder = new StringBuilder();
                  logBuilder.append("processLogInResponse: Log-In Error: Code = ");
                  logBuilder.append(result);
                  logBuilder.append(", Message = ");
                  logBuilder.append(json.getString("message"));
                  Logger.info("f", logBuilder.toString());
                  if (!silent) {
                     AlertDialog.Builder dialog;
                     if (result >= 11 && result <= 15) {
                        dialog = new AppDialogBuilder(context);
                        dialog.f(R.string.user_registration_error);
                        String message = "שגיאת מערכת מס': " + result;
                        dialog.a.f = message;
                        dialog.c(R.string.close, null);
                        dialog.g();
                     } else if (result == 17) {
                        Logger.info("f", "processLogInResponse: User " + email + " is not registered");
                        String message = "שם המשתמש " + email + " אינו רשום במערכת.\r\n\r\n";
                        dialog = new AppDialogBuilder(context);
                        dialog.f(R.string.user_registration_error);
                        dialog.a.f = message;
                        dialog.c(R.string.close, null);
                        dialog.g();
                     } else if (result == 18) {
                        Logger.info("f", "processLogInResponse: Google-ID Not Verified");
                        dialog = new AppDialogBuilder(context);
                        dialog.f(R.string.user_registration_error);
                        dialog.b(R.string.google_id_mismatch);
                        dialog.d(R.string.close, null);
                        dialog.g();
                     } else if (result == 19) {
                        Logger.info("f", "processLogInResponse: " + email + " is not registered as a Google account");
                        dialog = new AppDialogBuilder(context);
                        dialog.f(R.string.user_registration_error);
                        dialog.b(R.string.account_not_google);
                        dialog.d(R.string.close, null);
                        dialog.g();
                     } else if (result == 20) {
                        Logger.info("f", "processLogInResponse: Incorrect password");
                        dialog = new AppDialogBuilder(context);
                        dialog.f(R.string.user_registration_error);
                        dialog.b(R.string.password_incorrect);
                        dialog.d(R.string.close, null);
                        dialog.g();
                     }
                  }
               }
            }
         } catch (JSONException e) {
            Logger.warn("f", MessageBuilder.of("processLogInResponse: JSON-Parsing Error: ").append(e.toString()).toString());
            e.printStackTrace();
            result = -2;
         }

         return result;
      }
   }

   public static void processSignInResponse(Context context, String response, boolean isMale, String firstName, String lastName, String email, String password, String googleId, ResultCallback callback) {
      if (response == null) {
         Logger.warn("f", "processSignInResponse: null response");
      } else {
         try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            if (status.equalsIgnoreCase("new")) {
               int uid = json.getInt("uid");
               String serverPassword = json.getString("pwd");
               Logger.info("f", "processSignInResponse: Sign-In Success: UID = " + uid);
               UserSettings.saveUserLogin(uid, isMale, firstName, lastName, email, password, serverPassword, googleId);
               showWelcomeDialog(context, isMale, new MultiDismissListener(1, callback));
            } else if (status.equalsIgnoreCase("error")) {
               int code = json.getInt("code");
               String message = json.getString("message");
               Logger.info("f", "processSignInResponse: Sign-In Error: Code = " + code + ", Message = " + message);
               if (code >= 11 && code <= 15) {
                  AlertDialog.Builder dialog = new AppDialogBuilder(context);
                  dialog.f(R.string.user_registration_error);
                  String text = "שגיאת מערכת מס': " + code;
                  dialog.a.f = text;
                  dialog.c(R.string.close, null);
                  dialog.g();
               } else if (code == 16) {
                  Logger.info("f", "processSignInResponse: User " + email + " is already registered. UID = " + json.getInt("uid") + ".");
                  String text = "שם המשתמש " + email + " כבר רשום במערכת.\r\n\r\nהאם תרצה להתחבר באמצעותו?";
                  showErrorDialog(context, text, email, password, callback);
               } else if (code >= 1 && code <= 10) {
                  int dbError = json.getInt("message");
                  String text = "קוד שגיאה: " + dbError + "\r\nמידע: " + message + "\r\n\r\nנא לנסות שוב בהמשך.";
                  Logger.warn("f", "processSignInResponse: API Error-Code = " + code + ", DB Internal Error-Number = " + dbError);
                  AlertDialog.Builder dialog = new AppDialogBuilder(context);
                  dialog.f(R.string.user_registration_error);
                  dialog.a.f = text;
                  dialog.d(R.string.close, new ActionClickListener(callback, 1));
                  dialog.g();
               }
            }
         } catch (JSONException e) {
            Logger.warn("f", MessageBuilder.of("processSignInResponse: JSON-Parsing Error: ").append(e.toString()).toString());
            e.printStackTrace();
         }

      }
   }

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

   public static void showErrorDialog(Context context, String message, String email, String password, ResultCallback callback) {
      AlertDialog.Builder dialog = new AppDialogBuilder(context);
      dialog.f(R.string.user_registration_error);
      AlertController.AlertParams params = dialog.a;
      params.f = message;
      LoginDialogClickListener connectListener = new LoginDialogClickListener(context, email, password, callback);
      params.g = params.a.getText(R.string.connect);
      AlertController.AlertParams buttonParams = dialog.a;
      buttonParams.h = connectListener;
      ActionClickListener cancelListener = new ActionClickListener(callback, 0);
      buttonParams.i = "לא כעת";
      buttonParams.j = cancelListener;
      dialog.g();
   }

   public static void showWelcomeDialog(Context context, boolean isMale, DialogInterface.OnDismissListener listener) {
      String title = MessageBuilder.of("שלום ").append(UserSettings.UserInfo.getFullName()).append("!").toString();
      String message = context.getResources().getString(isMale ? R.string.male_welcome_msg : R.string.female_welcome_msg);
      AppDialogBuilder dialog = new AppDialogBuilder(context);
      AlertController.AlertParams params = dialog.a;
      params.d = title;
      params.f = message;
      dialog.d(R.string.entrance, new DialogButtonListener(3));
      dialog.dismissListener = new OnDismissDispatcher(3, listener);
      dialog.a.m = false;
      dialog.g();
   }

   public interface ResultCallback {
      void onComplete();
   }
}
