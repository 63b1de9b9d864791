/*
 * Listener that CategoriesFragment registers on SearchTree.observable while the category tree is
 * not yet loaded. When the event arrives, it fills the fragment's list by calling showCategories
 * with the adapter it was created with.
 */
package app.categories;

import events.EventSource;

public final class CategoriesLoadCallback implements EventSource.Listener {

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	// Parent-Fragment
	public final CategoriesFragment fragment;

	// Parent-Adapter
	public final CategoriesFragment.CategoriesAdapter adapter;


	public CategoriesLoadCallback(CategoriesFragment _fragment, CategoriesFragment.CategoriesAdapter _adapter) {

		fragment = _fragment;
		adapter = _adapter;
	}

	//	----------------------------------------------------------------------------------------
	//  Listener-members
	//	----------------------------------------------------------------------------------------

	@Override
	public final void onEvent(Object data) {

		// The event payload is not used, because showCategories reads the tree from
		// SearchTree.items.
		fragment.showCategories(adapter);
	}
}
