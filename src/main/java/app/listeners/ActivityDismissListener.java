/*
 * Dismiss listener that lets a MainActivity react when one of its dialogs closes, with the
 * reaction chosen by the kind code given at construction.
 */
package app.listeners;

import android.content.DialogInterface;

import tube.glat.Activities.MainActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
        final int kind;
        final MainActivity activity;
        public ActivityDismissListener(MainActivity activity, int kind) {
            this.kind = kind;
            this.activity = activity;
        }
        @Override
        public final void onDismiss(DialogInterface dialog) {
          // Kind 0 ends the activity together with its task; any other kind clears pendingDialog
          // so that a later dialog can be shown.
          switch (kind)  {
              case 0:
           activity.finishAndRemoveTask();
              break;
              default:
                  activity.pendingDialog = null;
          }
        }
    }
