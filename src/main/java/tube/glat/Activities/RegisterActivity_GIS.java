package tube.glat.Activities;

import android.content.Intent;
import android.util.Patterns;

import b3.j0_2;
import b3.l_2;

import c3.n_2;

import callbacks.SignInIntentListener;

import app.content.ApiClient;

import handlers.TaskFailureListener;

import app.listeners.RegisterActivityBase;
import app.listeners.RegistrationCallback;

import logging.Logger;

import o3.i_2;

import garvaRio.GlatTube.R;

import tube.glat.GlatTubeApp;

import utilities.AppContext;

import v2.e_2;

import y3.k_2;
import y3.w_2;
import y3.x_2;

// GIS - Google Identity Service / Sign in With Google Service Implementation
public class RegisterActivity_GIS extends RegisterActivityBase {

	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	@Override
	public final void hideEmailSignInForm() {

		super.hideEmailSignInForm();

		String clientId = AppContext.getPreference(GlatTubeApp.appContext.getString(R.string.default_web_client_id), null);
		n_2.e(clientId);

		// Build the sign-in intent request for the web client id and bind it to the sign-in client's session
		v2.a_2 baseRequest = new v2.a_2(clientId, null, null, null, false, 0);
		o3.f_2 signInClient = new o3.f_2(this, new e_2());
		String serverClientId = baseRequest.c;
		n_2.e(serverClientId);
		String nonce = baseRequest.f;
		String hostedDomain = baseRequest.d;
		boolean phoneNumberRequested = baseRequest.g;
		int theme = baseRequest.h;
		String sessionId = signInClient.k;
		v2.a_2 request = new v2.a_2(serverClientId, hostedDomain, sessionId, nonce, phoneNumberRequested, theme);

		l_2.a_2 callBuilder = new l_2.a_2<>();
		callBuilder.c = new z2.c[]{i_2.a};
		callBuilder.a = new k2.l_2(signInClient, request);
		callBuilder.d = 1555;
		x_2 task = signInClient.b(0, new j0_2(callBuilder, callBuilder.c, callBuilder.b, callBuilder.d));

		SignInIntentListener successListener = new SignInIntentListener(4, this);
		w_2 mainExecutor = k_2.a;
		task.c(mainExecutor, successListener);
		task.b(mainExecutor, new TaskFailureListener(4));
	}

	@Override
	public final void handleSignInResult(Intent data) {

		// HANDLE FAILED AND SUCCEEDED SIGN-IN
		v2.b_2 credential;

		try {
			credential = new o3.f_2(this, new e_2()).c(data);
		}
		catch (a3.b_2 apiException)
		{
			String messageBuffer = "Sign-In Failed: " + "Status-Code = " + apiException.c.d + ". Message: " + apiException.getMessage();
			Logger.error("q", messageBuffer);
			return;
		}

		// Only a valid e-mail address is passed on
		String userEmail = credential.c;
		if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
			userEmail = null;
		}
		String googleSignInId = credential.i;
		String firstname = credential.e;
		String lastname  = credential.f;

		String messageBuffer = "Signed In with Google-Account: " + firstname + " " + lastname + ", with email " + userEmail;

		Logger.info("q", messageBuffer);

		ApiClient.login(userEmail, null, googleSignInId, new RegistrationCallback(this, userEmail, googleSignInId, firstname, lastname));
	}
}
