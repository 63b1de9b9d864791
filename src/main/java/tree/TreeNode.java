/*
 * Holds one node of a display tree: its data, parent, depth, position among siblings and lazily
 * created view state. A null children list means collapsed or not built. The no-argument
 * constructor makes a root at level -1.
 */
package tree;

import java.util.List;

import model.NodeState;

public final class TreeNode {
    public TreeNode parent;
    public Object data;
    public List<TreeNode> children;
    public boolean hasChildren;
    public int level;
    public int index;
    public NodeState state;

    public TreeNode() {
        level = -1;
    }

    public TreeNode(Object data, TreeNode parent) {
        this.data = data;
        this.parent = parent;
        // A root child gets level 0 and its own child gets level 1.
        level = parent.level+1;
    }

    // Stores the children and gives each one its position in the list.
    public final void setChildren(List<TreeNode> list) {
        this.children = list;
        int size = list.size();

        for (int i = 0; i < size; i++) {
            TreeNode childNode = list.get(i);
            // A null element throws NullPointerException here, before its index is written.
            childNode.getClass();
            childNode.index = i;
        }
    }
}
