/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. Every event goes to
 * a gesture detector, whose listener finds the child view under the touch point and passes its
 * ViewHolder to the abstract onItemClick or onItemLongClick that a subclass supplies. Lookups
 * always use the RecyclerView given to the constructor, not the rv argument.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {
    abstract fun onItemClick(vh: RecyclerView.ViewHolder)
    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder)

    private val mGestureDetector = GestureDetectorCompat(recyclerView.context, ItemTouchHelperGestureListener())
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning false means the listener only watches and never takes the gesture, so
        // scrolling and the child views still get every event.
        mGestureDetector.onTouchEvent(e);
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        mGestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    inner class ItemTouchHelperGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            // A touch between items or past the last one finds no child, so no callback fires.
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                onItemLongClick(recyclerView.getChildViewHolder(child))
            }
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null) {
                onItemClick(recyclerView.getChildViewHolder(child))
            }
            // Returning true tells the detector the tap was handled.
            return true
        }
    }
}
