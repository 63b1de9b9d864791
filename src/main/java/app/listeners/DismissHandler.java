/*
 * Dismiss listener with two modes chosen by kind. Kind 0 closes a RegisterActivityBase with its
 * exit transition; any other kind saves the opt-out checkbox of a WhatsNewDialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.dialogs.WhatsNewDialog;

import prefs.AppPrefs;

import garvaRio.GlatTube.R;

public final class DismissHandler implements DialogInterface.OnDismissListener {
        final Object target;
        final int kind;
        public DismissHandler(int kind, Object target) {
            this.kind = kind;
            this.target = target;
        }
        @Override
        public final void onDismiss(DialogInterface dialog) {

            switch (kind) {
                case 0:
                    ((RegisterActivityBase)target).finishAfterTransition();
                    break;
                default: Dialog wn = (WhatsNewDialog)target;
                    // The checkbox is read at dismiss time. Only a checked box writes
                    // WhatsNew_Show=false, and an unchecked box leaves the stored preference
                    // unchanged rather than turning it back on.
                    if (((CheckBox)wn.findViewById(R.id.do_not_show_again_checkbox)).isChecked())
                        AppPrefs.appPreferences().edit().putBoolean("WhatsNew_Show", false).apply();
            }

        }
    }
