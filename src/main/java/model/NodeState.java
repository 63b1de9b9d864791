package model;

import tree.TreeNode;

/**
 * Per-row state handed to tree click listeners; the level and expansion are read from the node.
 */
public final class NodeState {
    public final Object node;

    public NodeState(TreeNode node) {
        // Only the reference is kept, so level and expansion are whatever the node holds when
        // read.
        this.node = node;
    }
}
