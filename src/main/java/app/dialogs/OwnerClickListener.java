package app.dialogs;

import android.view.View;

/**
 * Click listener whose kind selects the action run on the owning report dialog.
 */
public final class OwnerClickListener implements View.OnClickListener {

  public final int kind;
  public final VideoReportDialog owner;

  public OwnerClickListener(VideoReportDialog owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    // Kind 0 closes the dialog and every other kind submits the report.
    switch (kind) {
      case 0:
        owner.dismissDialog();
        return;
      default:
        owner.submitReport();
        return;
    }
  }
}
