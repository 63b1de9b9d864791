/*
 * Dialog button listener selected by kind; kind 0 dismisses the dialog that was clicked.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dialogs.VideoReportDialog;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
        final int kind;
        public DismissOnClickListener(int kind) {
            this.kind = kind;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Kinds other than 0 and 1 match no case and do nothing.
            switch (kind) {
                case 0:
                    dialog.dismiss();
                    break;
                case 1: String[] categories = VideoReportDialog.reportTypes;
                break;
            }

        }
    }
