/*
 * Handles the server reply to a registration request made from a RegisterActivityBase.
 * LoginResponseHandler.processLogInResponse turns the reply into a code, and while the activity is
 * not finishing, that code picks the dialog that follows. The stored email, googleId and names
 * feed those dialogs and confirm actions.
 */
package app.listeners;

import androidx.appcompat.app.AlertDialog;

import accounts.ResponseConfirmAction;

import alert.DialogBuilder;

import app.dialog.LoginResponseHandler;

import app.content.ApiClient;
import app.content.UserSettings;

import credentials.CredentialsConfirmAction;

import garvaRio.GlatTube.R;

public final class RegistrationCallback implements ApiClient.ResponseHandler {
        final RegisterActivityBase activity;
        final String email;
        final String googleId;
        final String firstName;
        final String lastName;
        public  RegistrationCallback(RegisterActivityBase activity,
                                           String email, String googleId, String firstName, String lastName) {
                this.activity = activity;
                this.email = email;
                this.googleId = googleId;
                this.firstName = firstName;
                this.lastName = lastName;
            }
            @Override
            public final Object handle(String jsonString, int requestId) {
                RegisterActivityBase rab = activity;

                int code = LoginResponseHandler.processLogInResponse(rab, jsonString, email, null, googleId, true, null);
                if(!rab.isFinishing()) {
                    // A logged-in user gets the welcome dialog, whose DismissHandler of kind 0
                    // closes the activity with its exit transition.
                    if (UserSettings.isLoggedIn())
                        LoginResponseHandler.showWelcomeDialog(rab, UserSettings.UserInfo.isMale(),
                                new DismissHandler(0, rab));
                    else {
                        // Without a login, the code decides what follows. A negative code shows a
                        // generic error whose text includes the code, so -3 appears in the
                        // message. A code of 18 or 19 shows the account_not_google error. A code
                        // of 1000 asks to confirm the names with a ResponseConfirmAction that
                        // holds the raw reply, and any other code confirms the names with a
                        // CredentialsConfirmAction.
                        if (code < 0) {
                        final AlertDialog.Builder ab = new DialogBuilder(rab);
                        ab.setTitle(R.string.user_registration_error);
                        ab.setMessage("שגיאה זמנית בחיבור לשרת."
                                +"\r\n"+"קוד שגיאה: "+ code +"\r\n" + "נסה שוב מאוחר יותר.");
                        ab.setNeutralButton(R.string.close, null);
                        ab.show();
                        } else if (code == 18|| code == 19)
                            LoginResponseHandler.showErrorDialog(rab, rab.getString(R.string.account_not_google), email, null, new FinishOnComplete(rab, 0));
                        else if (code == 1000)
                            rab.showNameConfirmDialog(firstName, lastName, new ResponseConfirmAction(rab, jsonString, email));
                        else
                            rab.showNameConfirmDialog(firstName, lastName, new CredentialsConfirmAction(rab, googleId, email));
                    }
                }
                // Returns true whatever the outcome.
                return true;
            }
        }
