/*
 * Receives the key and value of a node the user selects.
 */
package com.ixrenix.apaas.lib.treelist;

public interface TreeListCallback {
    void OnNodeSelected(boolean isLeaf, String key, String val);
}
