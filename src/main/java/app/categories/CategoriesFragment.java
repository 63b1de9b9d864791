/*
 * Shows the category tree from SearchTree in a multi-level list, with a progress bar visible until
 * the tree is available. onCreateView wires the adapter and CategoryItemListener, then fills the
 * list at once when SearchTree.items is non-empty, or else registers a CategoriesLoadCallback on
 * SearchTree.observable that calls showCategories later. onDestroyView unregisters that callback.
 * showCategories copies the items into the adapter, builds the top-level nodes and hides the
 * progress bar. It then walks SearchTree.selectionPath down the tree, building child nodes on the
 * way, and scrolls the selected node into view. onAttach requires a MainActivity host and stores
 * it for onResume.
 */
package app.categories;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.content.SearchItem;
import app.content.SearchTree;

import events.EventSource;

import garvaRio.GlatTube.R;
import garvaRio.SDK.UI.CustomViews.MultiLevelListView.MultiLevelListView;
import garvaRio.SDK.UI.LevelBeamView;

import tree.MultiLevelAdapter;
import tree.SelectionMode;
import tree.TreeNode;

import tube.glat.Activities.MainActivity;

//	==========================================================================================
//	CLASS:	CategoriesFragment
//
//  Shows the category-tree in a multi-level list. An instance of this Fragment must be
//	hosted by 'MainActivity'.
//	==========================================================================================

public class CategoriesFragment extends Fragment {

	//	----------------------------------------------------------------------------------------
	//  Static members
	//	----------------------------------------------------------------------------------------

	public static final int INITIAL_STATE = 0;

	//	----------------------------------------------------------------------------------------
	//  View-members
	//	----------------------------------------------------------------------------------------

	// Feedback-UI
	public ProgressBar progressBar;

	public MultiLevelListView levelListView;

	public CategoryItemListener itemClickListener;

	// Parent-Activity
	public MainActivity activity = null;

	//	----------------------------------------------------------------------------------------
	//  Variable-members
	//	----------------------------------------------------------------------------------------

	public View selectedItem = null;

	// DEBUG-log-tag
	public final String tag = getClass().getSimpleName();

	// Events
	public CategoriesLoadCallback categoriesCallback = null;

	//	----------------------------------------------------------------------------------------
	//  Lifecycle-members
	//	----------------------------------------------------------------------------------------

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get layout
		View root = inflater.inflate(R.layout.fragment_categories, container, false);

		// Get views
		progressBar = root.findViewById(R.id.categoriesLoadingBar);
		// Stays visible until showCategories hides it, that is, until the category tree is
		// available.
		progressBar.setVisibility(View.VISIBLE);

		itemClickListener = new CategoryItemListener(this);

		// Init
		final CategoriesAdapter adapter = new CategoriesAdapter();
		// showCategories throws unless adapter.listView is set, so the adapter is attached to the
		// list here, before showCategories can run below.
		levelListView = root.findViewById(R.id.categoriesList);
		levelListView.setAdapter(adapter);
		levelListView.setOnItemClickListener(itemClickListener);

		// A null list and an empty list both count as not loaded yet; in that case the callback is
		// kept in categoriesCallback so onDestroyView can remove it.
		List<SearchItem> tree = SearchTree.items;
		if ((tree != null ? tree.size() : 0) > 0) {
			showCategories(adapter);
		}
		else {
			// Register events
			SearchTree.observable.addListener(categoriesCallback = new CategoriesLoadCallback(this, adapter));
		}

		return root;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		// Unregisters the load callback so a later load does not call showCategories after this
		// view is gone.
		final EventSource observable = SearchTree.observable;
		synchronized (observable) {
			observable.listeners.remove(categoriesCallback);
		}
	}

	@Override
	public final void onResume() {
		// activity was set in onAttach, which runs before the fragment resumes.
		super.onResume();
		// Update bottom bar and FAB on parent-activity
		activity.setBottomBarAndFabState(false, true);
	}

	//	----------------------------------------------------------------------------------------
	//  Methods-members
	//	----------------------------------------------------------------------------------------

	public final void showCategories(CategoriesAdapter adapter) {

		final List<SearchItem> tree = SearchTree.items;

		if (adapter.listView == null) {
			throw new IllegalStateException("Adapter not connected");
		}
		// A new list is made, so later changes to adapter.nodes do not touch SearchTree.items.
		adapter.nodes = new ArrayList<>();
		adapter.nodes.addAll(tree);
		final TreeNode rootNode = adapter.root;
		// Replaces the root's children on each call, so a repeated load rebuilds the top level
		// from scratch.
		rootNode.setChildren(adapter.buildNodes(adapter.nodes, rootNode));
		adapter.refresh();

		progressBar.setVisibility(View.GONE);

		// Make sure the currently selected item in category-tree is shown properly on the list
		final Integer[] accessPath = SearchTree.selectionPath;
		final MultiLevelAdapter listAdapter = levelListView.adapter;
		final SelectionMode nestMode = levelListView.nestMode;
		TreeNode item = null;
		// With no stored path, nothing is selected and the list is not scrolled.
		if (accessPath != null) {
			TreeNode node = listAdapter.root;
			int i = 0;
			while (true) {
				// Once every index is used, node is the selected node; an empty path selects the
				// root itself.
				if (i >= accessPath.length) {
					item = node;
					break;
				}
				final Integer index = accessPath[i];
				// Create the children of expandable nodes on the path which have none yet
				if (node.children == null && node.hasChildren) {
					List<SearchItem> children = ((SearchItem) node.data).getChildren();
					// A null child list is treated as empty; the lookup below then throws and ends
					// the walk.
					if (children == null) {
						children = new ArrayList<>();
					}
					node.setChildren(listAdapter.buildNodes(children, node));
					// In single mode, opening this node closes its siblings, so one branch stays
					// open per level.
					if (nestMode == SelectionMode.SINGLE) {
						MultiLevelAdapter.collapseSiblings(node);
					}
					// The refresh puts the new nodes into flatNodes before the row position is
					// looked up below.
					listAdapter.refresh();
				}
				// An index out of range, or a node with no children, throws here; the walk then
				// stops with item still null, and no scroll happens.
				try {
					node = node.children.get(index);
					i++;
				} catch (Exception e) {
					break;
				}
			}
		}
		if (item != null) {
			final int firstVisible = levelListView.listView.getFirstVisiblePosition();
			final int lastVisible = levelListView.listView.getLastVisiblePosition();
			// This is the node's row in the flattened list of shown rows.
			final int position = levelListView.adapter.flatNodes.indexOf(item);
			// Scrolls only when the row is off screen; for example, with rows 0 to 9 visible,
			// position 14 scrolls and position 5 does not.
			if (position < firstVisible || position > lastVisible) {
				levelListView.listView.smoothScrollToPosition(position);
			}
		}
	}

	//	----------------------------------------------------------------------------------------
	//  Life-Cycle-members
	//	----------------------------------------------------------------------------------------

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

		// onResume calls MainActivity methods, so any other host is rejected at attach time.
		if (!(context instanceof MainActivity)) {
			throw new UnsupportedOperationException("This fragment must be attached to a 'MainActivity' activity!");
		}
		this.activity = (MainActivity)context;
    }

	//	----------------------------------------------------------------------------------------
	//  Others
	//	----------------------------------------------------------------------------------------

	public final class CategoriesAdapter extends MultiLevelAdapter {

		public final CategoriesFragment fragment = CategoriesFragment.this;

		//	----------------------------------------------------------------------------------------
		//  Nested types
		//	----------------------------------------------------------------------------------------

		/**
		 * Holds a reference to the children views for each data
		 * item.
		 */
		public static final class CategoryViewHolder {

			public ImageView icon;
			public TextView  title;
			public LevelBeamView levelBeam;
		}
	}
}
