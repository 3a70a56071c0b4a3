package net.dalrezo.aidetect.photoview;

import android.widget.ImageView;

/**
 * A callback to be invoked when the user taps outside the Photo.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive taps that land outside the photo.
     *
     * @param view ImageView the user tapped.
     */
    void onOutsidePhotoTap(ImageView view);
}
