/*
 * Hosts one full-size ListView showing the adapter's flattened nodes and turns row taps into tree
 * changes. Leaves go straight to the listener; a group opens by building child nodes from its
 * SearchItem's children, or closes by dropping them unless alwaysExpanded is set. In SINGLE nest
 * mode opening a group closes its siblings, and after any group change the adapter refreshes
 * before onGroupItemClicked.
 */
package garvaRio.SDK.UI.CustomViews.MultiLevelListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.content.SearchItem;

import tree.MultiLevelAdapter;
import tree.SelectionMode;
import tree.TreeNode;

import treelist.OnTreeItemClickListener;

/**
 * A list of tree nodes: a tap on a node with children opens or closes it, a tap on a leaf is
 * reported to the listener.
 */
public class MultiLevelListView extends FrameLayout implements AdapterView.OnItemClickListener
{
    public boolean alwaysExpanded = false;
    public SelectionMode nestMode = SelectionMode.SINGLE;
    public MultiLevelAdapter adapter;
    public final ListView listView;
    public OnTreeItemClickListener listener;

    public MultiLevelListView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(MultiLevelAdapter adapter)
    {
        // The adapter gets a back reference to this view; set it before any tap, since onItemClick
        // reads adapter.flatNodes.
        adapter.listView = this;
        this.adapter = adapter;
        listView.setAdapter(adapter.nodeAdapter);
    }

    public void setOnItemClickListener(OnTreeItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final TreeNode node = (TreeNode) adapter.flatNodes.get(position);

        if (!node.hasChildren)
        {
            if (listener != null)
                listener.onItemClicked(this, view, node.data, node.state);
            return;
        }

        // Null children marks a closed group, so reopening rebuilds its nodes; a null child list
        // opens it with no rows.
        if (node.children == null)
        {
            List<SearchItem> children = ((SearchItem) node.data).getChildren();
            node.setChildren(adapter.buildNodes(children != null ? children : new ArrayList<>(), node));
            if (nestMode == SelectionMode.SINGLE)
                MultiLevelAdapter.collapseSiblings(node);
        }
        else if (!alwaysExpanded)
            node.children = null;

        adapter.refresh();
        if (listener != null)
            listener.onGroupItemClicked(this, view, node.data, node.state);
    }
}
