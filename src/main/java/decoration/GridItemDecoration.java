package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing for the grid: every card gets the same margin on each side, so the gap between
 * the two columns is twice the gap at the edges.
 */
public final class GridItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is 4 dp in pixels. For example, density 2.75 gives round(11.0) = 11 px on every
        // side.
        final int margin = Math.round(4 * view.getResources().getDisplayMetrics().density);
        outRect.set(margin, margin, margin, margin);
    }
}
