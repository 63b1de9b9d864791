package app.listeners;

import app.dialog.LoginResponseHandler;

import app.content.ApiClient;

/**
 * Hands the sign-in response to the shared handler; FinishOnComplete closes the screen afterwards
 * if the user is signed in.
 */
public final class SignInCallback implements ApiClient.ResponseHandler {
        final RegisterActivityBase activity;
        final boolean rememberMe;
        final String email;
        final String password;
        final String firstName;
        final String lastName;
        public  SignInCallback(RegisterActivityBase activity, boolean rememberMe,
                                           String email, String password, String firstName, String lastName) {
            this.activity = activity;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.rememberMe = rememberMe;
        }
        @Override
        public final Object handle(String jsonString, int responseCode) {

            RegisterActivityBase rab = activity;
            LoginResponseHandler.processSignInResponse(rab, jsonString, rememberMe, email, password,
                    firstName, null, lastName, new FinishOnComplete(rab, 1));
            // Always reports the response as handled.
            return true;
        }
    }
