/*
 * Callbacks that receive drag offsets, fling velocities and scale factors with focus points.
 */
package net.dalrezo.aidetect.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
