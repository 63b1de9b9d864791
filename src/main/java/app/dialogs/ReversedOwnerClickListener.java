package app.dialogs;

import android.view.View;

/**
 * Click listener whose kind selects the action run on the owning report dialog.
 */
public final class ReversedOwnerClickListener implements View.OnClickListener {

  public final int kind;
  public final VideoReportDialog owner;

  public ReversedOwnerClickListener(VideoReportDialog owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    // Opposite order to OwnerClickListener: kind 0 submits the report and any other kind closes
    // the dialog.
    switch (kind) {
      case 0:
        owner.submitReport();
        return;
      default:
        owner.dismissDialog();
        return;
    }
  }
}
