package tube.glat.Activities;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import c3.n_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import app.content.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.listeners.RegisterActivityBase;
import app.listeners.RegistrationCallback;

import logging.Logger;

import garvaRio.GlatTube.R;

import tube.glat.GlatTubeApp;

import utilities.AppContext;

import x2.m_2;

import y3.l_2;
import y3.x_2;

// GSI - Google Sign In / Sign in With Google Implementation
public class RegisterActivity_GSI extends RegisterActivityBase {

	@Override
	public final void hideEmailSignInForm() {

		super.hideEmailSignInForm();

		// Start from the default sign-in options and request an ID token for the web client id
		GoogleSignInOptions defaultOptions = GoogleSignInOptions.m;
		new HashSet<>();
		new HashMap<>();
		n_2.e(defaultOptions);
		HashSet<Scope> scopes = new HashSet<>(defaultOptions.d);
		boolean serverAuthCodeRequested = defaultOptions.g;
		boolean forceCodeForRefreshToken = defaultOptions.h;
		String serverClientId = defaultOptions.i;
		Account account = defaultOptions.e;
		String hostedDomain = defaultOptions.j;
		HashMap extensions = GoogleSignInOptions.n(defaultOptions.k);
		String logSessionId = defaultOptions.l;

		String clientId = AppContext.getPreference(GlatTubeApp.appContext.getString(R.string.default_web_client_id), null);
		n_2.c(clientId);
		n_2.a("two different server client ids provided", serverClientId == null || serverClientId.equals(clientId));
		scopes.add(GoogleSignInOptions.n);
		if (scopes.contains(GoogleSignInOptions.q)) {
			Scope redundantScope = GoogleSignInOptions.p;
			if (scopes.contains(redundantScope)) {
				scopes.remove(redundantScope);
			}
		}
		if (account == null || !scopes.isEmpty()) {
			scopes.add(GoogleSignInOptions.o);
		}
		GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), account, true,
				serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);

		// Pick the sign-in intent matching the available implementation
		w2.a_2 signInClient = new w2.a_2(this, options);
		Context clientContext = signInClient.a;
		int implementation = signInClient.d() - 1;
		Intent intent;
		if (implementation != 2) {
			if (implementation != 3) {
				GoogleSignInOptions clientOptions = signInClient.d;
				m_2.a.a("getNoImplementationSignInIntent()");
				intent = m_2.a(clientContext, clientOptions);
				intent.setAction("com.google.android.gms.auth.NO_IMPL");
			} else {
				intent = m_2.a(clientContext, signInClient.d);
			}
		} else {
			GoogleSignInOptions clientOptions = signInClient.d;
			m_2.a.a("getFallbackSignInIntent()");
			intent = m_2.a(clientContext, clientOptions);
			intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
		}
		startActivityForResult(intent, 1);
	}

	@Override
	public final void handleSignInResult(Intent data) {

		// HANDLE FAILED AND SUCCEEDED SIGN-IN
		w2.b_2 signInResult;
		if (data == null) {
			signInResult = new w2.b_2(null, Status.j);
		} else {
			Status statusExtra = (Status) data.getParcelableExtra("googleSignInStatus");
			GoogleSignInAccount accountExtra = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
			if (accountExtra == null) {
				signInResult = new w2.b_2(null, statusExtra == null ? Status.j : statusExtra);
			} else {
				signInResult = new w2.b_2(accountExtra, Status.h);
			}
		}

		GoogleSignInAccount resultAccount = signInResult.d;
		x_2<GoogleSignInAccount> task;
		if (signInResult.c.m() && resultAccount != null) {
			task = l_2.d(resultAccount);
		} else {
			a3.b_2 apiException = Logger.fromStatus(signInResult.c);
			task = new x_2<>();
			task.n(apiException);
		}

		GoogleSignInAccount account;
		try {
			account = task.h(a3.b_2.class);
		}
		catch (a3.b_2 apiException)
		{
			String messageBuffer = "handleGoogleSignInResult: Error getting account-info: " + apiException.toString();
			Logger.error("q", messageBuffer);
			apiException.printStackTrace();
			return;
		}

		String googleSignInId = account.d;
		String username = account.f;
		String idToken = account.e;
		String firstname = account.m;
		String lastname = account.n;

		String messageBuffer = "Signed In with Google-Account: " + firstname + " " + lastname + ", with email " + username;

		Logger.info("q", messageBuffer);

		messageBuffer = "GID = " + googleSignInId + ". User-ID Token "
				+ (idToken==null?"= null":("length = "+idToken.length()));

		Logger.info("q", messageBuffer);

		ApiClient.login(username, null, googleSignInId, new RegistrationCallback(this, username, googleSignInId, firstname, lastname));
	}
}
