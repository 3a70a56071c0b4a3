/*
 * Configures ItemTouchHelper so that a UserConfigSetAdapter's items can be reordered by dragging
 * but never swiped. Grid layouts allow dragging in all four directions and other layouts allow
 * only up and down. On each move the adapter is asked canMovew first, and changeItme runs only
 * when it agrees. Because long-press drag is disabled, a drag begins only when
 * ItemTouchHelper.startDrag is called.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class NavItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private UserConfigSetAdapter userConfigSetAdapter;

    public NavItemTouchHelperCallback(UserConfigSetAdapter userConfigSetAdapter) {
        this.userConfigSetAdapter = userConfigSetAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so testing for the grid type is
        // what separates four-way dragging from vertical-only dragging.
        if (manager instanceof GridLayoutManager) {

            // flag如果值是0，相当于这个功能不开启
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 得到当拖拽的viewHolder的Position
        int fromPosition = source.getAdapterPosition();
        // 拿到当前拖拽到的item的Position
        int toPosition = target.getAdapterPosition();
        // Returning true tells ItemTouchHelper that the item moved; a null adapter or a refused
        // move returns false, and the item stays where it was.
        if (userConfigSetAdapter != null) {
            if(userConfigSetAdapter.canMovew(fromPosition,toPosition)){
                userConfigSetAdapter.changeItme(fromPosition, toPosition);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Never invoked, because the swipe flags are always 0.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
