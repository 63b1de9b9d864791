package app.categories;

import android.view.View;

import app.content.SearchItem;

/**
 * Passes a tapped category to the card adapter; the position given to the constructor is not kept.
 */
public final class CategoryClickListener implements View.OnClickListener {

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	// Parent-Adapter
	public final CardAdapter fragment;

	// Event payload
	public final SearchItem item;


	public CategoryClickListener(CardAdapter _fragment, SearchItem _item, int _position) {

		this.fragment = _fragment;
		this.item = _item;
	}

	//	----------------------------------------------------------------------------------------
	//  Methods-members
	//	----------------------------------------------------------------------------------------

	@Override
	public final void onClick(View v) {

		fragment.onCategoryClick(item);
	}
}
