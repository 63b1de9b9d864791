package app.dialogs;

import android.content.DialogInterface;

import tube.glat.Dialogs.ReviewDialog;

public final class ReviewDialogClickListener implements DialogInterface.OnClickListener {
    public final ReviewDialog dialog;

    public ReviewDialogClickListener(ReviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only reads the dialog and a debug constant; clicking has no effect.
        ReviewDialog dialog = this.dialog;
        int debug = ReviewDialog.DEFAULT_FLAGS;
    }
}
