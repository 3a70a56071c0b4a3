// Stand-in for HandyGridView com.huxq17.handygridview.scrollrunner.OnItemMovedListener.
package com.huxq17.handygridview.scrollrunner;

public interface OnItemMovedListener {
    void onItemMoved(int from, int to);

    boolean isFixed(int position);
}
