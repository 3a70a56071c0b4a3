/*
 * Builds the camera view model for a capture mode, passing it the view it will drive.
 */
package com.ixrenix.apaas.photolib.camerax

internal object CameraXVmFactory {
    fun getCameraXVM(
        mode: Int,
        view: CameraXViewInterface
    ): CameraXVMInterface {
        return when (mode) {
            0 -> CameraXSingleVM(view)
            in 1..2 -> CameraXConsecutiveVM(view)
            3->CameraXNewConsecutiveVM(view)
            else -> {
                // Any mode outside 0 to 3, for example 7, also gets CameraXConsecutiveVM.
                CameraXConsecutiveVM(view)
            }
        }
    }
}
