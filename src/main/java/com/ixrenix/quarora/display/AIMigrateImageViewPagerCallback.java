/*
 * Contract through which the pager asks for its page count, images, identity tags, tag-to-index
 * lookup and long presses.
 */
package com.ixrenix.quarora.display;

import android.widget.ImageView;

interface AIMigrateImageViewPagerCallback {

    public int numberOfPager();

    public void loadPagerImage(int index, ImageView view);

    public Object pagerTag(int index);

    public int indexOfPager(Object tag);

    /**
     * 对pagerview长按
     */
    public void itemLongClick(int index, ImageView image);
}
