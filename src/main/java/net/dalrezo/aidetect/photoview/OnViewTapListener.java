package net.dalrezo.aidetect.photoview;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the Photo is displaying in PhotoView.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where user taps on a photo view.
     *
     * @param view View the user tapped.
     * @param x    where the user tapped from the left of the view. This is relative to the left
     *             side of the view, NOT screen pixels.
     * @param y    where the user tapped from the top of the photo view. This is relative to the top
     *             of the photo view, NOT screen pixels.
     */
    void onViewTap(View view, float x, float y);
}
