/* Replacement for BaseRecyclerViewAdapterHelper 3's node type (not served here). */
package com.chad.library.adapter.base.entity.node;

import java.util.List;

public abstract class BaseNode {
    /** The node's children; null for a leaf. */
    public List<BaseNode> getChildNode() { return null; }
}
