package app.categories;

import android.view.View;

import androidx.lifecycle.Observer;

import app.content.ChangeRange;
import app.content.SearchState;
import app.content.SearchTree;

public final class ResultObserver implements Observer {

	public final VideosFragment fragment;

	public ResultObserver (VideosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(Object o) {
		VideosFragment f = this.fragment;
		ChangeRange change = (ChangeRange) o;

		// A null change resets to the selected category and refreshes the whole list.
		if (change == null) {
			f.closeSearch();
			f.currentCategory = SearchTree.selected;
			f.adapter.notifyDataSetChanged();
			return;
		}

		// change != null
		boolean pageInvalidation = (change.start == Integer.MIN_VALUE || change.count == Integer.MIN_VALUE);
		if (pageInvalidation) {
			f.closeSearch();
			f.currentCategory = SearchTree.selected;
			f.adapter.notifyDataSetChanged();
		}
		else if (change.count > 0) {
			f.adapter.notifyItemRangeInserted(change.start, change.count);
		}

		// hide loading bar
		f.loadingBar.setVisibility(View.GONE);

		// show the 'No Videos' special message view if the list is an empty one
		f.noVideosMsg.setVisibility((SearchState.count() > 0) ? View.GONE : View.VISIBLE);
	}
}
