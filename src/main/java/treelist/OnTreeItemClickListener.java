package treelist;

import android.view.View;

import garvaRio.SDK.UI.CustomViews.MultiLevelListView.MultiLevelListView;

import model.NodeState;

/**
 * Taps on the rows of a MultiLevelListView: leaves go to onItemClicked, nodes with children
 * (after they were opened or closed) to onGroupItemClicked.
 */
public interface OnTreeItemClickListener {
    /**
     * Only rows without children arrive here; group rows go to onGroupItemClicked instead.
     */
    void onItemClicked(MultiLevelListView parent, View view, Object item, NodeState state);

    void onGroupItemClicked(MultiLevelListView parent, View view, Object item, NodeState state);
}
