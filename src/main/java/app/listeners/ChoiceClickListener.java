/*
 * Dialog button listener that acts according to a kind code. Kind 0 treats the target as a
 * MainActivity and opens the logged-in user dialog or the registration screen; any other kind
 * marks a ReviewDialog target as anonymous.
 */
package app.listeners;

import android.content.DialogInterface;

import app.content.UserSettings;

import app.dialogs.LoggedUserDialog;

import tube.glat.Activities.MainActivity;
import tube.glat.Dialogs.ReviewDialog;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
        /**
         * Untyped and cast in onClick to suit the kind, so a target of the wrong type for its kind
         * throws ClassCastException.
         */
        final Object target;
        final int kind;
        public ChoiceClickListener(int kind, Object target) {
            this.kind = kind;
            this.target = target;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (kind) {
                case 0:
                    MainActivity activity = (MainActivity)target;
                    if (UserSettings.isLoggedIn())
                        (new LoggedUserDialog(activity)).show();
                    else
                        activity.openRegister();
                    break;
                default: ((ReviewDialog)target).anonymous = true;
            }
        }

    }
