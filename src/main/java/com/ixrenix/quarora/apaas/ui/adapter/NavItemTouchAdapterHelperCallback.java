/*
 * Defines how an adapter checks whether an item may move between two positions and performs that
 * move.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

public interface NavItemTouchAdapterHelperCallback {

    boolean changeItme(int fromPosition, int toPosition);
    boolean canMovew(int fromPosition, int toPosition);
}
