package accounts;

import app.content.ApiClient;

import app.dialog.LoginResponseHandler;

import app.dialogs.PersonalInfoDialog;

import app.listeners.FinishOnComplete;
import app.listeners.RegisterActivityBase;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes a log-in whose account lacks a valid gender (code 1000): the names and gender the user
 * confirms are sent to the server for that account, and once the server answers the log-in is saved
 * with them. Cancelling stays on the register screen.
 */
public final class ResponseConfirmAction implements PersonalInfoDialog.OnPersonalInfoListener, ApiClient.ResponseHandler {
        final RegisterActivityBase activity;
        final String loginResponse;
        final String email;
        /**
         * The log-in response with the confirmed names and gender written into its user object. It
         * is set before the update request is sent, and handle() saves it.
         */
        String confirmedResponse;
        public ResponseConfirmAction(RegisterActivityBase activity, String loginResponse, String email) {
            this.activity = activity;
            this.loginResponse = loginResponse;
            this.email = email;
        }
        @Override
        public final void onPersonalInfoSubmitted(boolean positive, String firstName, String lastName, boolean male) {
            if (!positive)
                return;
            try {
                JSONObject json = new JSONObject(loginResponse);
                JSONObject user = json.getJSONObject("user");
                user.put("firstname", firstName).put("lastname", lastName).put("gender", male ? "male" : "female");
                confirmedResponse = json.toString();
                // The server receives the gender as "1" or "0", while the saved response keeps
                // "male" or "female".
                ApiClient.updateUser(user.getInt("id"), user.getString("password"), this,
                        "first_name", firstName, "last_name", lastName, "male", male ? "1" : "0");
            } catch (JSONException e) {
                Logger.warn("f", "ResponseConfirmAction: JSON-Parsing Error: " + e.toString());
            }
        }
        @Override
        public final Object handle(String response, int requestId) {
            try {
                // A failed update is only logged; the user stays on the register screen.
                if (response == null || new JSONObject(response).optString("status").equalsIgnoreCase("error")) {
                    Logger.warn("f", "ResponseConfirmAction: User-Update Failed: " + response);
                    return false;
                }
            } catch (JSONException e) {
                Logger.warn("f", "ResponseConfirmAction: JSON-Parsing Error: " + e.toString());
                return false;
            }
            // This saves the response built in onPersonalInfoSubmitted, not the server's reply to
            // the update.
            LoginResponseHandler.processLogInResponse(activity, confirmedResponse, email, null, null, false,
                    new FinishOnComplete(activity, 0));
            return true;
        }
    }
