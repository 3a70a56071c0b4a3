/*
 * Supplies ImageViewPager with page count, a tag per page, the reverse lookup from tag to index,
 * image loading and long-press handling.
 */
package com.ixrenix.apaas.photolib.display;

import android.widget.ImageView;

public interface ImageViewPagerCallback {
    int numberOfPager();

    int indexOfPager(Object tag);

    Object pagerTag(int position);

    void loadPagerImage(int position, ImageView imageView);

    void itemLongClick(int position, ImageView imageView);

}
