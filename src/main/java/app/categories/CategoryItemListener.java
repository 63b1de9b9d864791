package app.categories;

import treelist.OnTreeItemClickListener;

/**
 * Holds the fragment so that taps on tree items can reach it; no click handling is defined here.
 */
public final class CategoryItemListener implements OnTreeItemClickListener {

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	// Parent-Fragment
	public final CategoriesFragment fragment;


	public CategoryItemListener(CategoriesFragment _fragment) {

		fragment = _fragment;

	}
}
