/*
 * Completion callback for a login result flow that closes the RegisterActivityBase with its exit
 * transition once UserSettings reports a logged-in user.
 */
package app.listeners;


import app.content.UserSettings;

import app.dialog.LoginResponseHandler;

public final class FinishOnComplete implements LoginResponseHandler.ResultCallback {
        final RegisterActivityBase activity;
        final int kind;
        public FinishOnComplete(RegisterActivityBase activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }
        @Override
        public final void onComplete() {
            // Both kinds run the same check, so when no user is logged in nothing happens and the
            // activity stays open.
            switch (kind) {
                case 0:
                        if (UserSettings.isLoggedIn())
                            activity.finishAfterTransition();
                break;
                default:
                if (UserSettings.isLoggedIn())
                    activity.finishAfterTransition();
            }
        }
    }
