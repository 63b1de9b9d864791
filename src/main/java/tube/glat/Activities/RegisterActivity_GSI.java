/*
 * Signs the user in through the older Google Sign-In API. startGoogleSignIn builds default options
 * that also request an ID token for the web client id and the e-mail. It then launches the sign-in
 * activity with request code 1. handleSignInResult reads the account from the returned intent and
 * logs the name, e-mail and token length. It then calls ApiClient.login with a
 * RegistrationCallback. An ApiException while reading the account is logged with its stack trace,
 * and no login call is made.
 */
package tube.glat.Activities;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import app.content.ApiClient;

import app.listeners.RegisterActivityBase;
import app.listeners.RegistrationCallback;

import logging.Logger;

import garvaRio.GlatTube.R;

import tube.glat.GlatTubeApp;

import core.AppContext;

// GSI - Google Sign In / Sign in With Google Implementation
public class RegisterActivity_GSI extends RegisterActivityBase {

	@Override
	public final void startGoogleSignIn() {

		super.startGoogleSignIn();

		// Start from the default sign-in options and request an ID token for the web client id
		String clientId = AppContext.transcode(GlatTubeApp.appContext.getString(R.string.default_web_client_id), null);
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(clientId).requestEmail().build();

		Intent intent = GoogleSignIn.getClient(this, options).getSignInIntent();
		// Request code 1 identifies this launch when the result comes back to the activity.
		startActivityForResult(intent, 1);
	}

	@Override
	public final void handleSignInResult(Intent data) {

		// HANDLE FAILED AND SUCCEEDED SIGN-IN
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

		GoogleSignInAccount account;
		try {
			// getResult(ApiException.class) rethrows the task's ApiException, such as a cancelled
			// or failed sign-in, so the catch below handles it.
			account = task.getResult(ApiException.class);
		}
		catch (ApiException apiException)
		{
			Logger.error("q", "handleGoogleSignInResult: Error getting account-info: " + apiException.toString());
			apiException.printStackTrace();
			return;
		}

		// Unlike the Identity Services variant, this passes the account id as googleSignInId, not
		// the ID token, and the e-mail is not pattern-checked.
		String googleSignInId = account.getId();
		String username = account.getEmail();
		String idToken = account.getIdToken();
		String firstname = account.getGivenName();
		String lastname = account.getFamilyName();

		String messageBuffer = "Signed In with Google-Account: " + firstname + " " + lastname + ", with email " + username;

		Logger.info("q", messageBuffer);

		// Only the token's length is logged, never its value; a 1200-character token logs "length
		// = 1200".
		messageBuffer = "GID = " + googleSignInId + ". User-ID Token "
				+ (idToken==null?"= null":("length = "+idToken.length()));

		Logger.info("q", messageBuffer);

		ApiClient.login(username, null, googleSignInId, new RegistrationCallback(this, username, googleSignInId, firstname, lastname));
	}
}
