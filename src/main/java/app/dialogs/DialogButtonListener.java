package app.dialogs;

import android.content.DialogInterface;

import app.categories.VideosFragment;
import app.dialog.LoginResponseHandler;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Dialog button listener whose kind selects the action; only the default kind dismisses.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

  public final int kind;

  public DialogButtonListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Kinds 0 to 2 only read a static field and leave the dialog open.
    switch (kind) {
      case 0: {
        String[] reasons = VideoReportDialog.reportTypes;
        return;
      }
      case 1: {
        String[] reasons = VideoReportDialog.reportTypes;
        return;
      }
      case 2: {
        String selection = VideosFragment.TAG;
        return;
      }
      // Every other kind closes the dialog.
      default: {
        OnCompleteListener<Void> callback = LoginResponseHandler.signOutCallback;
        dialog.dismiss();
        return;
      }
    }
  }
}
