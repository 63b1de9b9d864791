/*
 * Wraps SearchItem data in a tree of TreeNode objects under a level -1 root and shows it as a flat
 * list through the inner BaseAdapter. buildNodes turns items into nodes for a parent, taking each
 * node's child count from its loaded children or its "sub" JSON array, and builds whole subtrees
 * at once when the list view stays expanded. refresh walks the root's children depth-first into
 * flatNodes and tells the adapter to redraw; listView must be set first. Rows are drawn by
 * assuming the enclosing instance is a CategoriesFragment.CategoriesAdapter.
 */
package tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.categories.CategoriesFragment;
import app.content.SearchItem;
import app.content.SearchTree;
import garvaRio.GlatTube.R;
import garvaRio.SDK.UI.CustomViews.MultiLevelListView.MultiLevelListView;

import model.NodeState;

public abstract class MultiLevelAdapter {
    public final TreeNode root = new TreeNode();
    public final NodeAdapter nodeAdapter = new NodeAdapter();
    /**
     * The visible rows in display order, replaced as a whole by each refresh.
     */
    public ArrayList flatNodes = new ArrayList();
    public ArrayList nodes = new ArrayList();
    /**
     * Must be set before refresh, and buildNodes reads its alwaysExpanded flag, so buildNodes also
     * needs it.
     */
    public MultiLevelListView listView;

    // Collapses every sibling of the node and of each of its ancestors.
    public static void collapseSiblings(TreeNode node) {
        TreeNode parentNode = node.parent;

        if (parentNode != null) {
            List<TreeNode> nodeChildren = parentNode.children;

            if (nodeChildren != null) {
                for (TreeNode childNode : nodeChildren) {
                    if (childNode != node) {
                        // Collapsing only drops the child list; hasChildren stays true, so the row
                        // keeps its arrow and shows it pointing down after the next refresh.
                        childNode.children = null;
                    }
                }
            }

            collapseSiblings(parentNode);
        }
    }

    /**
     * Pre-order walk: a node with children B and C, where B has child D, adds B, D, C in that
     * order. A null list adds nothing.
     */
    public static void flatten(ArrayList<TreeNode> nodes, List<TreeNode> children) {
        if (children != null) {
            for (TreeNode child : children) {
                nodes.add(child);
                // recurse into the child nodes
                flatten(nodes, child.children);
            }
        }
    }

    /**
     * Returns a new list, empty for null input. Every item must be a SearchItem, and parent must
     * not be null because the TreeNode constructor reads its level.
     */
    public final ArrayList buildNodes(List list, TreeNode parent) {
        ArrayList arrayList = new ArrayList();
        if (list != null) {
            for (Object item : list) {
                SearchItem searchItem = (SearchItem) item;

                int childCount;

                // Loaded children take priority over the JSON; a missing "sub" array throws, is
                // printed, and leaves the count at -1.
                List subList = searchItem.children;
                if (subList != null) {
                    childCount = subList.size();
                } else {
                    JSONObject subobject = searchItem.json;
                    JSONArray subarray;
                    try {
                        subarray = subobject.getJSONArray("sub");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        subarray = null;
                    }
                    if (subarray != null) {
                        childCount = subarray.length();
                    } else {
                        childCount = -1;
                    }
                }
                TreeNode treeNode = new TreeNode(searchItem, parent);

                // Counts of 0 and -1 both give a row without an arrow.
                treeNode.hasChildren = childCount > 0;

                // build the whole subtree up front when the list view keeps everything expanded
                if (listView.alwaysExpanded && treeNode.hasChildren) {
                    List subItems = searchItem.getChildren();
                    // A null result still gives the node an empty child list, so it counts as
                    // expanded with no rows beneath.
                    if (subItems == null) {
                        subItems = new ArrayList();
                    }
                    // setChildren also numbers each child by its position.
                    treeNode.setChildren(buildNodes(subItems, treeNode));
                }
                arrayList.add(treeNode);
            }
        }
        return arrayList;
    }

    public final void refresh() {
        if (listView == null) {
            throw new IllegalStateException("Adapter not connected");
        }
        ArrayList arrayList = new ArrayList();
        flatten(arrayList, root.children);
        // flatNodes is swapped in only after flattening, then notifyDataSetChanged makes the list
        // re-read counts and rows.
        flatNodes = arrayList;
        nodeAdapter.notifyDataSetChanged();
    }
    /**
     * Serves flatNodes as list rows; item ids are just positions, so an id changes whenever a
     * refresh moves a row.
     */
    public final class NodeAdapter extends BaseAdapter {
        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            TreeNode treeNode = (TreeNode) flatNodes.get(position);
            Object data = treeNode.data;
            // The state is created on first display and kept on the node for later redraws.
            if (treeNode.state == null) {
                treeNode.state = new NodeState(treeNode);
            }
            NodeState nodeState = treeNode.state;
            // Throws ClassCastException if the concrete subclass is not a CategoriesAdapter.
            CategoriesFragment.CategoriesAdapter categoriesAdapter = (CategoriesFragment.CategoriesAdapter) MultiLevelAdapter.this;
            View mainView;
            CategoriesFragment.CategoriesAdapter.CategoryViewHolder holder;

            // A new row is inflated with its views looked up once and kept in the tag, so recycled
            // rows skip the lookups.
            if (view == null) {
                View mainrowView = LayoutInflater.from(categoriesAdapter.fragment.activity).inflate(R.layout.categories_list_item, null);
                holder = new CategoriesFragment.CategoriesAdapter.CategoryViewHolder();
                holder.title = mainrowView.findViewById(R.id.itemName);
                holder.icon = mainrowView.findViewById(R.id.itemArrow);
                holder.levelBeam = mainrowView.findViewById(R.id.itemLevelBeam);
                mainrowView.setTag(holder);
                mainView = mainrowView;
            } else {
                mainView = view;
                holder = (CategoriesFragment.CategoriesAdapter.CategoryViewHolder) mainView.getTag();
            }

            // Compared by identity; the row showing the selected item is also stored on the
            // fragment as selectedItem.
            if (data == SearchTree.selected) {
                mainView.setBackgroundColor(-5349873);
                categoriesAdapter.fragment.selectedItem = mainView;
            } else {
                mainView.setBackgroundColor(-14013910);

            }

            SearchItem searchItem = (SearchItem) data;

            holder.title.setText(searchItem.getName());

            if (((TreeNode) nodeState.node).hasChildren) {
                holder.icon.setVisibility(View.VISIBLE);
                // Up arrow when the node's children are loaded (expanded), down arrow when they
                // are not.
                holder.icon.setImageResource(((TreeNode) nodeState.node).children != null ? R.drawable.arrow_up : R.drawable.arrow_down);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // Top-level rows get level 0, their children level 1, and so on.
            holder.levelBeam.setLevel(((TreeNode) nodeState.node).level);
            return mainView;
        }
        @Override
        public final Object getItem(int i) {
            return flatNodes.get(i);
        }

        @Override
        public final int getCount() {
            ArrayList arrayList = flatNodes;
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }
    }
}
