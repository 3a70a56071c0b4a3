/*
 * Callback the activity hands to SignatureViewPager through setCallback, mapping page indexes to
 * images and tags and reporting taps.
 */
package com.ixrenix.apaas.widget.view.signature;

import android.widget.ImageView;

interface SignatureViewPagerCallback {
    int numberOfPager();
    void loadPagerImage(int index, ImageView imageView);
    Object pagerTag(int index);
    int indexOfPager(Object tag);
    void itemLongClick(int index, ImageView imageView);
    void itemClick();
}
