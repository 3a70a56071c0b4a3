/*
 * Turns raw sensor angles from OrientationEventListener into one of the activity's four Degree
 * values and pushes changes back into the activity. The activity's direction field is the shared
 * state: it is read as the fallback, overwritten, then passed with the previous value to
 * rotationAction.
 */
package com.ixrenix.apaas.photolib.camerax

import android.view.OrientationEventListener

class DeviceOrientationListener(
    private val activity: CameraNewActivity
) : OrientationEventListener(activity) {

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        val newDegree = when {
            // Example: 355 or 5 gives UP and 180 gives DOWN, while 140 falls in no band and keeps
            // the current direction.
            orientation > 350 || orientation < 10 -> CameraNewActivity.Degree.UP
            else -> {
                // Angles outside these bands keep the current direction.
                when (orientation) {
                    in 171..189 -> CameraNewActivity.Degree.DOWN
                    in 261..279 -> CameraNewActivity.Degree.LEFT
                    in 81..99 -> CameraNewActivity.Degree.RIGHT
                    else -> activity.direction
                }
            }
        }
        // rotationAction runs only on a real change, after direction is already updated.
        if (activity.direction != newDegree) {
            val old = activity.direction
            activity.direction = newDegree
            activity.rotationAction(old, activity.direction)
        }
    }
}
