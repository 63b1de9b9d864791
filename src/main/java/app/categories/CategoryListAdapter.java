package app.categories;

import android.content.Context;

import app.content.SearchItem;
import logging.Logger;

/**
 * Restricted adapter for list of videos (doesn't support hierarchical view logic for categories)
 *
 * @see CardAdapter
 */
public abstract class CategoryListAdapter extends CardAdapter {

	/**
	 * -1 is never inflated, because every position reports view type 1.
	 */
	public CategoryListAdapter(Context context, int videoLayoutResource) {
		super(context, -1, videoLayoutResource);
	}

	@Override
	public final int getItemViewType (int position) {
		return 1; // VideoViewHolder ... default
	}

	@Override
	public final boolean onCategoryClick (SearchItem category) {
		return false;
	}

	/**
	 * Not reached, because getItemViewType always returns 1. It only logs.
	 */
	@Override
	public final void bindCategoryViewHolder (CardAdapter.CategoryViewHolder holder, SearchItem category, int position) {
		// This method should not be invoked at all
		Logger.error("j", "onBindCategoryViewHolder: Method should not be invoked at all!");
	}
}
