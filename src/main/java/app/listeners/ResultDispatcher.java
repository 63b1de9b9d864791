/*
 * Event listener whose payload type depends on kind. Kind 0 reads an Integer login result for a
 * MainActivity, kind 1 forwards a Configuration to a BaseSheetDialog, and any other kind refreshes
 * the adapter of a VideosFragment.
 */
package app.listeners;

import android.content.res.Configuration;

import alert.DialogBuilder;

import app.categories.VideosFragment;

import events.EventSource;

import search.BaseSheetDialog;

import garvaRio.GlatTube.R;

import tube.glat.Activities.MainActivity;

public final class ResultDispatcher implements EventSource.Listener {
        final Object target;
        final int kind;
        public ResultDispatcher(int kind, Object target) {
            this.kind = kind;
            this.target = target;
        }
        @Override
        public void onEvent(Object r) {
            switch (kind) {
                case 0:
                    final MainActivity activity = (MainActivity)target;
                    // A negative result raises the re-login dialog only while no other dialog is
                    // pending, so repeated failures do not stack dialogs. pendingDialog is set
                    // before show and is cleared on dismiss by ActivityDismissListener of kind 1.
                    if (((Integer) r).intValue() < 0 && activity.pendingDialog == null) {
                        DialogBuilder b = new DialogBuilder(activity);
                        activity.pendingDialog = b;
                        b.setTitle(R.string.user_registration_error);
                        b.setMessage(R.string.login_failure_re_login);
                        // Change account goes through ChoiceClickListener of kind 0, which opens
                        // the account dialog or registration; close only dismisses.
                        ChoiceClickListener changeAccountListener = new ChoiceClickListener(0, activity);
                        b.setPositiveButton(R.string.change_account, changeAccountListener);
                        b.setNeutralButton(R.string.close, new DismissOnClickListener(0));
                        b.dismissListener = new ActivityDismissListener(activity, 1);
                        activity.pendingDialog.show();
                    }
                    break;
                case 1:
                    ((BaseSheetDialog)target).onConfigChanged((Configuration) r);
                break;
                default:
                    VideosFragment vf = (VideosFragment)target;
                    // The adapter may not exist yet, so the refresh is skipped when it is null.
                    if (vf.adapter != null)
                        vf.adapter.notifyDataSetChanged();
                break;
            }
        }

    }
