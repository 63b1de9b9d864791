/*
 * View click listener for a RegisterActivityBase: kind 0 opens the login dialog, and any other
 * kind toggles the explanation.
 */
package app.listeners;

import android.view.View;

import app.dialog.LoginResponseHandler;
import app.dialog.MultiDismissListener;

public final class ClickHandler implements View.OnClickListener {
        final RegisterActivityBase activity;
        final int kind;
        public ClickHandler(RegisterActivityBase activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }

        @Override
        public final void onClick(View v) {
            switch (kind) {
                case 0: RegisterActivityBase rab = activity;
                    // Passes null for the two middle arguments, together with a
                    // MultiDismissListener of kind 2 that is bound to the same activity.
                    LoginResponseHandler.showLoginDialog(rab, null, null, new MultiDismissListener(2, rab));
                    break;
                default: activity.toggleExplanation();
            }
        }
    }
