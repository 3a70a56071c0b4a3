/*
 * Kinds of tree node; CATEGORY rows show an icon, and LEAF selections go to the callback.
 */
package com.ixrenix.apaas.lib.treelist.main;

public enum Type {
    ROOT,
    CATEGORY,
    LEAF
}
