/*
 * Click listener that passes a tap to CardAdapter.onCategoryClick, together with the SearchItem
 * bound when the listener was created.
 */
package app.categories;

import android.view.View;

import app.content.SearchItem;

public final class CategoryClickListener implements View.OnClickListener {

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	// Parent-Adapter
	public final CardAdapter adapter;

	// Event payload
	public final SearchItem item;


	public CategoryClickListener(CardAdapter _adapter, SearchItem _item, int _position) {

		this.adapter = _adapter;
		this.item = _item;
	}

	//	----------------------------------------------------------------------------------------
	//  Methods-members
	//	----------------------------------------------------------------------------------------

	@Override
	public final void onClick(View v) {

		// The clicked view is not used; only the stored item goes to the adapter.
		adapter.onCategoryClick(item);
	}
}
