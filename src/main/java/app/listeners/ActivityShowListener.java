/*
 * Show listener that calls FullscreenHelper.enterImmersiveMode on the stored MainActivity each
 * time the dialog it is attached to appears.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dialog.FullscreenHelper;

import tube.glat.Activities.MainActivity;

public final class ActivityShowListener implements DialogInterface.OnShowListener {
        final MainActivity activity;
        public ActivityShowListener(MainActivity activity) {
            this.activity = activity;
        }
        @Override
        public final void onShow(DialogInterface dialog) {
            FullscreenHelper.enterImmersiveMode(activity);
        }
    }
