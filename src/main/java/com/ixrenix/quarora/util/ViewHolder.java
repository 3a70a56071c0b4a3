/*
 * Caches child lookups per view: a SparseArray stored as the view's tag maps ids to found
 * children, so findViewById runs once per id.
 */
package com.ixrenix.quarora.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T getHolderView(View view, int id){
        // A tag of any other type makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null){
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        if (childView == null){
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
