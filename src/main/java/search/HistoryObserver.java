/*
 * Applies watch-history change ranges to the history sheet's adapter, then hides the loading bar
 * and re-checks the sheet's expanded state.
 */
package search;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.content.ChangeRange;
import app.ui.Toaster;

import garvaRio.GlatTube.R;

public final class HistoryObserver implements Observer<ChangeRange> {

    public final HistorySheet owner;
    public HistoryObserver(HistorySheet owner){
        this.owner = owner;
    }

    @Override
    public final void onChanged(ChangeRange r) {
        HistorySheet sheet = owner;
        if (r == null) {
            // A null range only refreshes the list; the progress bar and sheet state are left as
            // they are.
            sheet.adapter.notifyDataSetChanged();
        } else {
            // A null range and a range with Integer.MIN_VALUE in start or count take the same path.
            if ((r.start != Integer.MIN_VALUE) && (r.count != Integer.MIN_VALUE)) {
                // A positive count inserts count rows at start. A count that is not positive, with
                // start + count equal to 0 (e.g. start 0, count 0), means nothing was found, so
                // the user is told and the sheet closes.
                if (r.count > 0) {
                    sheet.adapter.notifyItemRangeInserted(r.start, r.count);
                } else if ((r.start + r.count) == 0) {
                    Toaster.toast(sheet.getContext(), R.string.no_history, Toast.LENGTH_LONG);
                    sheet.dismiss();
                }
            } else {
                sheet.adapter.notifyDataSetChanged();
            }
            sheet.progressBar.setVisibility(View.GONE);
            sheet.updateState();
        }
    }
}
