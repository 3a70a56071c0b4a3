/*
 * Adapts PhotoEngine result callbacks to the view model, passing captured photos and location
 * values straight to the matching FormPhotoViewModel handlers without changing them.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.vm.viewmodel.photo.PhotoEngine

class PhotoCallbackHandler(private val viewModel: FormPhotoViewModel) : PhotoEngine.PhotoResultCallback {

    override fun onPhotosReady(photos: List<ImageUri>?) {
        viewModel.handleCaptureResult(photos)
    }

    override fun onLocValue(
        locValue: LocationValue?,
        locValueWithoutRegeocode: Map<String, Any>?
    ) {
        viewModel.handleLocValue(locValue, locValueWithoutRegeocode)
    }
}
