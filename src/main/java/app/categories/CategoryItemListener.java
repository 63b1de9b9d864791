package app.categories;

import android.view.View;

import java.util.ArrayList;

import app.content.SearchItem;
import app.content.SearchTree;
import app.content.VideoList;

import garvaRio.SDK.UI.CustomViews.MultiLevelListView.MultiLevelListView;

import model.NodeState;

import tree.TreeNode;

import treelist.OnTreeItemClickListener;

/**
 * Taps on category tree items: a leaf category is selected, its videos are loaded and the home
 * screen is shown; groups are opened and closed by the list view itself.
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

	@Override
	public final void onItemClicked(MultiLevelListView parent, View view, Object item, NodeState state) {
		// Index path from the root level down, e.g. [2, 4] for the 5th child of the 3rd root
		ArrayList<Integer> path = new ArrayList<>();
		for (TreeNode node = (TreeNode) state.node; node.parent != null; node = node.parent)
			path.add(0, node.index);
		SearchItem category = (SearchItem) item;
		SearchTree.select(category, path.toArray(new Integer[0]));
		parent.adapter.refresh();  // moves the selection highlight
		VideoList.loadVideos(category.getId(), false);
		fragment.activity.showHome();
	}

	@Override
	public final void onGroupItemClicked(MultiLevelListView parent, View view, Object item, NodeState state) {
		// Opening or closing the group is all a group tap does
	}
}
