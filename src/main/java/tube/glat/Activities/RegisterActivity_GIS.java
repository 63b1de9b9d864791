/*
 * Signs the user in through the Google Identity Services client. startGoogleSignIn asks that
 * client for a sign-in PendingIntent bound to the web client id. It attaches a success listener
 * and a failure listener, both on the main thread. handleSignInResult turns the returned intent
 * into a credential and keeps the e-mail only if it is well formed. It then passes the e-mail, ID
 * token and names to ApiClient.login with a RegistrationCallback. A failure to read the credential
 * is logged and ends the flow without a login call.
 */
package tube.glat.Activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Patterns;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.input.MultiCallback;

import app.content.ApiClient;

import handlers.TaskFailureListener;

import app.listeners.RegisterActivityBase;
import app.listeners.RegistrationCallback;

import logging.Logger;

import garvaRio.GlatTube.R;

import tube.glat.GlatTubeApp;

import core.AppContext;

import java.util.concurrent.Executor;

// GIS - Google Identity Service / Sign in With Google Service Implementation
public class RegisterActivity_GIS extends RegisterActivityBase {

	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	@Override
	public final void startGoogleSignIn() {

		super.startGoogleSignIn();

		// The client id comes from the default_web_client_id string resource, passed through
		// AppContext.transcode before it is used.
		String clientId = AppContext.transcode(GlatTubeApp.appContext.getString(R.string.default_web_client_id), null);

		// Build the sign-in intent request for the web client id and bind it to the sign-in client's session
		Task<PendingIntent> task = Identity.getSignInClient(this)
				.getSignInIntent(GetSignInIntentRequest.builder().setServerClientId(clientId).build());

		MultiCallback successListener = new MultiCallback(4, this);
		// Both listeners run on the main-thread executor, so any UI work they do needs no thread
		// switch.
		Executor mainExecutor = TaskExecutors.MAIN_THREAD;
		task.addOnSuccessListener(mainExecutor, successListener);
		task.addOnFailureListener(mainExecutor, new TaskFailureListener(4));
	}

	@Override
	public final void handleSignInResult(Intent data) {

		// HANDLE FAILED AND SUCCEEDED SIGN-IN
		SignInCredential credential;

		try {
			// getSignInCredentialFromIntent throws ApiException when the intent carries no usable
			// credential, for example when sign-in was cancelled.
			credential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
		}
		catch (ApiException apiException)
		{
			Logger.error("q", "Sign-In Failed: " + "Status-Code = " + apiException.getStatusCode() + ". Message: " + apiException.getMessage());
			return;
		}

		// Only a valid e-mail address is passed on
		String userEmail = credential.getId();
		if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
			userEmail = null;
		}
		// Here the ID token, not an account id, is what travels as googleSignInId.
		String googleSignInId = credential.getGoogleIdToken();
		String firstname = credential.getGivenName();
		String lastname  = credential.getFamilyName();

		Logger.info("q", "Signed In with Google-Account: " + firstname + " " + lastname + ", with email " + userEmail);

		// The second argument is always null in this flow, and the callback gets the same e-mail,
		// token and names for use once login answers.
		ApiClient.login(userEmail, null, googleSignInId, new RegistrationCallback(this, userEmail, googleSignInId, firstname, lastname));
	}
}
