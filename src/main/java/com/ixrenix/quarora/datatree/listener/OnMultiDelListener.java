/*
 * Callback that receives one Node for each delete notification.
 */
package com.ixrenix.quarora.datatree.listener;

import com.ixrenix.quarora.datatree.bean.Node;

public interface OnMultiDelListener {
    public void onDelete(Node node);
}
