/*
 * Scroll listener that hides the main activity's bottom bar and floating button when one scroll
 * step moves down by more than 2.5 dp. It shows them again when a step moves up by as much.
 */
package app.categories;

import androidx.recyclerview.widget.RecyclerView;

import tube.glat.Activities.MainActivity;

import logging.Logger;

/* Handle bottom bar and float action button hiding as needed in MainActivity */
public final class ScrollVisibilityListener extends RecyclerView.OnScrollListener {

	public final VideosFragment fragment;
	public final int scrollThreshold;

	public ScrollVisibilityListener (VideosFragment fragment) {
		this.fragment = fragment;

		scrollThreshold = Logger.dpToPx(2.5f);
	}

	@Override
	public final void onScrolled (RecyclerView view, int dx, int dy) {
		final int threshold = scrollThreshold;
		MainActivity activity;
		boolean visible;

		if (dy > threshold) {
			activity = this.fragment.mainActivity;
			visible = false;
		}
		else if (dy < -threshold) {
			activity = this.fragment.mainActivity;
			visible = true;
		}
		else {
			// Steps within the threshold in either direction change nothing, so small jitter does
			// not toggle the bars.
			return;
		}
		activity.setBottomBarAndFabState(visible, visible);

	}
}
