package app.categories;

import android.view.View;

import androidx.lifecycle.Observer;

import app.content.ListChange;
import app.content.LoadedVideos;
import app.content.SearchTree;

public final class ResultObserver implements Observer {

	public final VideoListFragment fragment;

	public ResultObserver (VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onChanged(Object o) {
		VideoListFragment f = this.fragment;
		ListChange response = (ListChange) o;

		// A null change resets to the root category and refreshes the whole list.
		if (response == null) {
			f.closeSearch();
			f.currentCategory = SearchTree.ROOT;
			f.adapter.d();
			return;
		}

		// response != null
		boolean pageInvalidation = (response.start == Integer.MIN_VALUE || response.count == Integer.MIN_VALUE);
		if (pageInvalidation) {
			f.closeSearch();
			f.currentCategory = SearchTree.ROOT;
			f.adapter.d();
		}
		else if (response.count > 0) {
			f.adapter.a_5.d(response.start, response.count);
		}

		// hide loading bar
		f.loadingBar.setVisibility(View.GONE);

		// show the 'No Videos' special message view if the list is an empty one
		f.noVideosMsg.setVisibility((LoadedVideos.count() > 0) ? View.GONE : View.VISIBLE);
	}
}
