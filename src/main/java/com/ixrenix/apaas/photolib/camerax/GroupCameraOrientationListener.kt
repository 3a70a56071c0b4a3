/*
 * Maps raw device orientation to four GroupCameraActivity directions and, on each change, stores
 * the new direction on the activity and calls rotationAction with the old and new values.
 */
package com.ixrenix.apaas.photolib.camerax

import android.view.OrientationEventListener

class GroupCameraOrientationListener(private val activity: GroupCameraActivity) :
    OrientationEventListener(activity) {


    //屏幕方向改变时监听
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        } else {
            val lastDirection: GroupCameraActivity.Degree
            // Below 10 or above 350 is UP; only 81–99, 171–189 and 261–279 pick RIGHT, DOWN and
            // LEFT, and any angle between bands keeps the current direction, so 50 changes
            // nothing.
            val newOri: GroupCameraActivity.Degree = if (orientation <= 350 && orientation >= 10) {
                if (81 <= orientation && orientation < 100) {
                    GroupCameraActivity.Degree.RIGHT
                } else if (171 <= orientation && orientation < 190) {
                    GroupCameraActivity.Degree.DOWN
                } else if (261 <= orientation && orientation < 280) {
                    GroupCameraActivity.Degree.LEFT
                } else {
                    activity.direction
                }
            } else {

                GroupCameraActivity.Degree.UP
            }
            if (activity.direction != newOri) {
                lastDirection = activity.direction
                activity.direction = newOri
                activity.rotationAction(lastDirection, activity.direction)

            }

        }
    }
}
