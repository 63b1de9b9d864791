/*
 * Server response handler for a sign-in made from a RegisterActivityBase. It hands the reply and
 * the stored profile values to LoginResponseHandler.processSignInResponse and then returns true.
 */
package app.listeners;

import app.dialog.LoginResponseHandler;

import app.content.ApiClient;

public final class SignInCallback implements ApiClient.ResponseHandler {
        final RegisterActivityBase activity;
        final boolean male;
        final String firstName;
        final String lastName;
        final String email;
        final String googleId;
        public  SignInCallback(RegisterActivityBase activity, boolean male,
                                           String firstName, String lastName, String email, String googleId) {
            this.activity = activity;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.googleId = googleId;
            this.male = male;
        }
        @Override
        public final Object handle(String jsonString, int requestId) {

            RegisterActivityBase rab = activity;
            // The argument between email and googleId is null. The FinishOnComplete of kind 1
            // closes the activity after processing, but only if a user is logged in.
            LoginResponseHandler.processSignInResponse(rab, jsonString, male, firstName, lastName,
                    email, null, googleId, new FinishOnComplete(rab, 1));
            return true;
        }
    }
