/*
 * View click listener shared by a registration screen and a what's-new dialog, where the kind code
 * passed in fixes the type of the target.
 */
package app.listeners;

import android.view.View;

import app.dialogs.WhatsNewDialog;

/**
 * Kind 0 toggles the email form, kind 1 hides it and starts Google sign-in, and other kinds close a WhatsNewDialog.
 */
public final class MultiClickListener implements View.OnClickListener {
        /**
         * Untyped so that one class can serve both targets; onClick casts it to suit the kind.
         */
        final Object target;
        final int kind;
        public MultiClickListener(int kind, Object target) {
            this.target = target;
            this.kind = kind;
        }
        @Override
        public final void onClick(View v) {
            switch (kind) {
                case 0:
                    RegisterActivityBase rab = (RegisterActivityBase)target;
                    // Flips between VISIBLE and GONE; a form that is INVISIBLE counts as not
                    // visible and becomes VISIBLE.
                    rab.emailSignInForm.setVisibility(rab.emailSignInForm.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;

                case 1:
                    ((RegisterActivityBase)target).startGoogleSignIn();
                break;

                default: ((WhatsNewDialog)target).dismiss();
            }

        }
    }
