package app.dialogs;

import android.accounts.Account;
import android.view.View;

import app.content.UserSettings;
import app.context.AppContext;
import app.dialog.LoginResponseHandler;
import app.observable.ObservableValue;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import common.Conditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import signin.SignInClient;

import garvaRio.GlatTube.R;

import tasks.CompletionEntry;
import tasks.CompletionListener;
import tasks.ExecutorHolder;
import tasks.PendingTask;
import tasks.TaskExecutor;

import tube.glat.GlatTubeApp;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final LoggedUserDialog dialog;
    public final boolean useGoogle;

    /**
     * Order matters: the Google sign-out starts first, then local login data is cleared and the
     * dialog closes before registration opens.
     */
    @Override
    public final void onClick(View v) {
        LoggedUserDialog dialogRef = dialog;
        boolean isLoggedViaGoogle = useGoogle;
        if (isLoggedViaGoogle) {
            ObservableValue<Integer> userIdNotifier = UserSettings.userIdNotifier;
            CompletionListener callback = LoginResponseHandler.signOutCallback;
            signOut(callback);
        }
        // Stores an empty login, which marks the user as logged out.
        UserSettings.saveUserLogin(0, false, null, null, null, null, null, null);
        // The three filter resets run with filtersLoaded set to true, which is turned off again
        // right after.
        UserSettings.filtersLoaded = true;
        UserSettings.setVideoFilter("WomenOnly", false);
        UserSettings.setVideoFilter("ContainsWoman", false);
        UserSettings.setVideoFilter("NRP", false);
        UserSettings.filtersLoaded = false;
        UserSettings.resetVideoData();
        dialogRef.dismiss();
        dialogRef.activity.openRegister();
    }

    // Builds sign-in options with the app's web client id and signs the Google account out,
    // handing the callback to the returned task.
    private static void signOut(CompletionListener callback) {
        GlatTubeApp app = GlatTubeApp.instance;
        GoogleSignInOptions options = GoogleSignInOptions.m;
        // These two collections are created and discarded without use.
        new HashSet<>();
        new HashMap<>();
        Conditions.checkNotNull(options);
        HashSet<Scope> scopes = new HashSet<>(options.d);
        boolean requestIdToken = options.g;
        boolean requestServerAuthCode = options.h;
        String serverClientId = options.i;
        Account account = options.e;
        String hostedDomain = options.j;
        HashMap extensions = GoogleSignInOptions.n(options.k);
        String sessionId = options.l;
        String webClientId = AppContext.resolveString(GlatTubeApp.instance.getString(R.string.default_web_client_id), null);
        Conditions.checkNotEmpty(webClientId);
        // A server client id already in the defaults must match the web client id, otherwise the
        // argument check throws.
        Conditions.checkArgument("two different server client ids provided", serverClientId == null || serverClientId.equals(webClientId));
        
        // When scope q is present, profile scope p is dropped.
        if (scopes.contains(GoogleSignInOptions.q)) {
            Scope profileScope = GoogleSignInOptions.p;
            if (scopes.contains(profileScope)) {
                scopes.remove(profileScope);
            }
        }
        
        // Scope o is added unless an account is set and no scopes remain.
        if (account == null || !scopes.isEmpty()) {
            scopes.add(GoogleSignInOptions.o);
        }
        
        GoogleSignInOptions newOptions = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), account, true, requestIdToken, requestServerAuthCode, webClientId, hostedDomain, extensions, sessionId);
        PendingTask client = new SignInClient(app, newOptions).signOut();
        TaskExecutor callbackType = ExecutorHolder.MAIN_THREAD;
        // The callback is run on the main thread and listeners are notified at once, so a finished
        // task reports immediately.
        client.listeners.add(new CompletionEntry<>(callbackType, callback));
        client.notifyListeners();
    }

    public GoogleSignInClickListener(LoggedUserDialog dialog, boolean useGoogle) {
        this.dialog = dialog;
        this.useGoogle = useGoogle;
    }
}
