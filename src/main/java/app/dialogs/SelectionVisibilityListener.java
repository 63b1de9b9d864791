package app.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

/**
 * Shows the target view once an item other than the first is selected; the rating bar is shown
 * only for the second item.
 */
public final class SelectionVisibilityListener implements AdapterView.OnItemSelectedListener {
    public final View target;
    public final RatingBar ratingBar;

    public SelectionVisibilityListener(View target, RatingBar ratingBar) {
        this.target = target;
        this.ratingBar = ratingBar;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first position is treated the same as having nothing selected.
        if (position == 0)
            onNothingSelected(parent);
        else {
            target.setVisibility(View.VISIBLE);
            // Any selection past the first shows the target; position 1 alone shows the rating
            // bar.
            ratingBar.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        target.setVisibility(View.GONE);
    }
}
