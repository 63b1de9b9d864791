/*
 * Logout handler for the logged-user dialog: it signs out of Google when the login came from
 * there, clears the stored login, resets three video filters and the video data, then closes the
 * dialog and opens registration. The Google sign-out runs asynchronously, and the local reset does
 * not wait for it.
 */
package app.dialogs;

import android.view.View;

import app.content.UserSettings;
import core.AppContext;
import app.dialog.LoginResponseHandler;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskExecutors;

import garvaRio.GlatTube.R;

import tube.glat.GlatTubeApp;

public final class LogoutClickListener implements View.OnClickListener {
    public final LoggedUserDialog dialog;
    public final boolean isGoogleLogin;

    @Override
    public final void onClick(View v) {
        LoggedUserDialog dialogRef = dialog;
        if (isGoogleLogin) {
            signOut(LoginResponseHandler.signOutCallback);
        }
        // Overwrites the stored login with zero, false and nulls.
        UserSettings.saveUserLogin(0, false, null, null, null, null, null, null);
        // filtersLoaded is set true only around the three filter writes below and set back to
        // false right after them.
        UserSettings.filtersLoaded = true;
        UserSettings.setVideoFilter("WomenOnly", false);
        UserSettings.setVideoFilter("ContainsWoman", false);
        UserSettings.setVideoFilter("NRP", false);
        UserSettings.filtersLoaded = false;
        UserSettings.resetVideoData();
        // The dialog is dismissed before openRegister is called on the activity it holds.
        dialogRef.dismiss();
        dialogRef.activity.openRegister();
    }

    // Builds sign-in options with the app's web client id and signs the Google account out,
    // handing the callback to the returned task.
    private static void signOut(OnCompleteListener<Void> callback) {
        GlatTubeApp app = GlatTubeApp.instance;
        // The web client id resource is passed through AppContext.transcode before it is requested
        // as the id-token client id.
        String webClientId = AppContext.transcode(GlatTubeApp.instance.getString(R.string.default_web_client_id), null);
        GoogleSignInOptions newOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).build();
        // The callback is run on the main thread once the sign-out task completes.
        GoogleSignIn.getClient(app, newOptions).signOut().addOnCompleteListener(TaskExecutors.MAIN_THREAD, callback);
    }

    public LogoutClickListener(LoggedUserDialog dialog, boolean isGoogleLogin) {
        this.dialog = dialog;
        this.isGoogleLogin = isGoogleLogin;
    }
}
