package app.dialogs;

import android.content.DialogInterface;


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
    // Kinds 0 to 2 leave the dialog open.
    switch (kind) {
      case 0:
      case 1:
      case 2:
        return;
      // Every other kind closes the dialog.
      default: {
        dialog.dismiss();
        return;
      }
    }
  }
}
