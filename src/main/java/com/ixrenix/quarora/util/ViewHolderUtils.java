/*
 * Keeps a per-view cache from id to child in a SparseArray held in the view's tag, filled from
 * findViewById on the first request for each id.
 */
package com.ixrenix.quarora.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {

    public static <T extends View> T get(View view, int id){
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if(viewHolder == null){
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        if(childView == null){
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
