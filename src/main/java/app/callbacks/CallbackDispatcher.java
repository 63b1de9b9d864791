/*
 * Routes login results, network link-state reports and search-box closing to one stored target
 * object. The same instance can be registered for any of the three interfaces. Each callback reads
 * only the fields set in the constructor, so calls can come in any order.
 */
package app.callbacks;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import app.categories.VideosFragment;
import app.content.UserSettings;
import app.dialog.LoginResponseHandler;
import app.dialogs.EmailLoginDialog;
import app.listeners.RegisterActivityBase;
import alert.DialogBuilder;
import logging.Logger;
import network.LinkMonitor;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

/**
 * The kind value picks the behaviour of onComplete(), and each method casts the target to the type
 * it needs, so a mismatched pair fails with ClassCastException.
 */
public final class CallbackDispatcher implements LinkMonitor.Reporter.LinkStateListener, LoginResponseHandler.ResultCallback, SearchView.OnCloseListener {
    /**
     * Its expected runtime type depends on which callback fires: a register activity or email
     * dialog for onComplete, MainActivity for link changes, VideosFragment for closing.
     */
    private final Object target;
    private final int kind;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete() {
        switch (this.kind) {
            case 10:
                // The getClass() call below throws NullPointerException here if the target is
                // null, before any login check.
                RegisterActivityBase registerActivity = (RegisterActivityBase) this.target;
                registerActivity.getClass();
                boolean loggedIn = UserSettings.isLoggedIn();
                // When not logged in, the activity stays open and nothing else happens.
                if(loggedIn) {
                    registerActivity.finishAfterTransition();
                }
                return;
            // Any kind other than 10, for example 0, dismisses the email login dialog.
            default:
                EmailLoginDialog loginDialog = (EmailLoginDialog) this.target;
                loginDialog.dismiss();
                return;
        }
    }

    @Override
    public final void onLinkStateChanged(Integer linkState) {
        MainActivity activity = (MainActivity) this.target;
        activity.getClass();
        // Only state 1 counts as online, so 0 or any other value shows the offline dialog.
        if(linkState.intValue() != 1) {
            // No dialog is shown while the activity is finishing.
            if(!activity.isFinishing()) {
                String message = activity.getString(R.string.sys_will_auto_retry_every) + " " + 20 + " " + activity.getString(R.string.seconds);
                AlertDialog.Builder dialog = new DialogBuilder();
                dialog.setTitle(R.string.net_not_available);
                dialog.setMessage(message);
                dialog.setNeutralButton(R.string.close, null);
                dialog.show();
                return;
            }
        } else {
            Logger.log(MainActivity.TAG, "onLinkStateReport: BUT, data-server is available --> Online");
        }
    }

    // Closing the filter search box clears the filter and brings back the button that opening it hid.
    @Override
    public final boolean onClose() {
        VideosFragment fragment = (VideosFragment) this.target;
        fragment.setFilter(null);
        fragment.mainActivity.floatingActionButton.show();
        // Returning false lets SearchView carry out its default close handling as well.
        return false;
    }
}
