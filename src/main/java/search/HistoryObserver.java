package search;

import android.view.View;

import androidx.lifecycle.Observer;

import app.content.ChangeRange;
import app.ui.Toasts;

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
            sheet.adapter.d();
        } else {
            // A null range and a range with 0x80000000 in start or count take the same path.
            if ((r.start != 0x80000000) && (r.count != 0x80000000)) {
                if (r.count > 0) {
                    sheet.adapter.a_5.d(r.start, r.count);
                } else if ((r.start + r.count) == 0) {
                    Toasts.show(sheet.getContext(), R.string.no_history, 1);
                    sheet.dismiss();
                }
            } else {
                sheet.adapter.d();
            }
            // The spinner is hidden after any non-null change.
            sheet.progressBar.setVisibility(View.GONE);
            sheet.updateState();
        }
    }
}
