package net.dalrezo.aidetect.photoview;

/**
 * Provides method to pass on Drag events from a View Drag.
 */
public interface OnViewDragListener {

    /**
     * A callback for when a drag happens.
     *
     * @param dx float distance the touch has moved on the x-axis
     * @param dy float distance the touch has moved on the y-axis
     */
    void onDrag(float dx, float dy);

}
