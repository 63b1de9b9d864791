package clicks;

import android.view.View;

import app.content.UserSettings;

import app.dialogs.LoggedUserDialog;

import tube.glat.Activities.MainActivity;

/**
 * Click handler of the bottom bar's navigation button (kind 3): the account dialog for a signed-in
 * user, the register screen otherwise.
 */
public final class ClickListener implements View.OnClickListener {
        final int kind;
        final Object target;
        public ClickListener(int kind, Object target) {
            this.kind = kind;
            this.target = target;
        }
        @Override
        public final void onClick(View v) {
            // target must be a MainActivity, or this cast throws ClassCastException.
            MainActivity activity = (MainActivity)target;
            // The sign-in state is read at tap time, not when the listener was made.
            if (UserSettings.isLoggedIn())
                (new LoggedUserDialog(activity)).show();
            else
                activity.openRegister();
        }
    }
