package net.dalrezo.aidetect.photoview;

import android.widget.ImageView;

/**
 * A callback to be invoked when the Photo is tapped with a single tap.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo. You will only receive a callback if
     * the user taps on the actual photo, tapping on 'whitespace' will be ignored.
     *
     * @param view ImageView the user tapped.
     * @param x    where the user tapped from the left of the Photo. This is relative to the left
     *             side of the Photo, NOT screen pixels.
     * @param y    where the user tapped from the top of the Photo. This is relative to the top
     *             of the Photo, NOT screen pixels.
     */
    void onPhotoTap(ImageView view, float x, float y);

}
