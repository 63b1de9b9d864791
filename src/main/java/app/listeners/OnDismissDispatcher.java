/*
 * Dismiss listener that picks its action by kind. It restores immersive mode on a MainActivity,
 * closes a RegisterActivityBase once a user is logged in, clears the loginDialogShown flag of a
 * VideosFragment, or forwards the dismiss to another listener.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import app.categories.VideosFragment;

import app.content.UserSettings;

import app.dialog.FullscreenHelper;

import tube.glat.Activities.MainActivity;

public final class OnDismissDispatcher implements DialogInterface.OnDismissListener {
    final Object target;
    final int kind;
    public OnDismissDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity)target;
                FullscreenHelper.enterImmersiveMode(activity);
                break;
            case 1:
                Activity ra = (RegisterActivityBase)target;
                if (UserSettings.isLoggedIn())
                    ra.finishAfterTransition();
                break;
            case 2:
                ((VideosFragment)target).loginDialogShown = false;
                break;
            default:
                // For any other kind the target is a listener that may be null. A null target
                // makes the dismiss a no-op; otherwise the same dialog is passed on.
                DialogInterface.OnDismissListener listener = (DialogInterface.OnDismissListener) target;
                if (listener != null)
                    listener.onDismiss(dialog);
                break;
        }
    }

}
