package app.dialogs;

import android.content.DialogInterface;

/**
 * Click handler for a dialog button that deliberately does nothing when clicked.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
  @Override public final void onClick(DialogInterface dialog, int which) {
    // Nothing to do: the dialog closes on its own.
  }
}
