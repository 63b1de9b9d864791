package app.callbacks;

import android.content.DialogInterface;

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
public final class ViewWrapper implements LinkMonitor.Reporter.LinkStateListener, LoginResponseHandler.ResultCallback, SearchView.OnCloseListener {
    private final Object target;
    private final int kind;

    public ViewWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete() {
        // Kind 10 closes the register screen, and every other kind dismisses the email login
        // dialog.
        switch (this.kind) {
            case 10:
                int initialState = RegisterActivityBase.INITIAL_STATE;
                RegisterActivityBase this_ = (RegisterActivityBase) this.target;
                this_.getClass();
                boolean loggedIn = UserSettings.isLoggedIn();
                // The screen stays open when the user is not logged in.
                if(loggedIn) {
                    this_.finishAfterTransition();
                }
                return;
            default:
                int defaultFlags = EmailLoginDialog.DEFAULT_FLAGS;
                EmailLoginDialog this_1 = (EmailLoginDialog) this.target;
                this_1.dismiss();
                return;
        }
    }

    @Override
    public final void onLinkStateChanged(Integer linkState) {
        MainActivity this_ = (MainActivity) this.target;
        this_.getClass();
        // Any state other than 1 counts as offline, and a null state fails when it is unboxed.
        if(linkState.intValue() != 1) {
            if(!this_.isFinishing()) {
                // For example, "<retry text> 20 <seconds text>", joined by single spaces.
                String message = this_.getString(R.string.sys_will_auto_retry_every) + " " + 20 + " " + this_.getString(R.string.seconds);
                AlertDialog.Builder dialog = new DialogBuilder();
                dialog.setTitle(R.string.net_not_available);
                dialog.setMessage(message);
                DialogInterface.OnClickListener listener = null;
                dialog.setNeutralButton(R.string.close, listener);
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
        return false;
    }
}
