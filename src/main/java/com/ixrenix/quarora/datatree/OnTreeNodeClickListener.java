/*
 * Callback receiving a tapped tree node and its list position.
 */
package com.ixrenix.quarora.datatree;

import com.ixrenix.quarora.datatree.bean.Node;

public interface OnTreeNodeClickListener {
    void onClick(Node node, int position);
}
