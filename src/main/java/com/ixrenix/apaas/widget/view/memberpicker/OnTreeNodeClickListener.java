/*
 * Tells a listener which tree node was tapped, its view holder and its position.
 */
package com.ixrenix.apaas.widget.view.memberpicker;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;

public interface OnTreeNodeClickListener {
    void onClick(RecyclerView.ViewHolder viewHolder, Node node, int position);
}
