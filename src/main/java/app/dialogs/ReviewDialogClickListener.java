/*
 * Alert dialog button listener that keeps a ReviewDialog reference and performs no action when a
 * button is clicked.
 */
package app.dialogs;

import android.content.DialogInterface;

import tube.glat.Dialogs.ReviewDialog;

public final class ReviewDialogClickListener implements DialogInterface.OnClickListener {
    public final ReviewDialog dialog;

    public ReviewDialogClickListener(ReviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Clicking has no effect.
    }
}
