/*
 * Builds RouterPreviewViewModel for a ViewModelProvider; a request for any other class throws
 * IllegalArgumentException.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RouterPreviewViewModelFactory : ViewModelProvider.Factory{
    override fun <T:ViewModel> create(modelClass : Class<T>): T {
        if (modelClass.isAssignableFrom(RouterPreviewViewModel::class.java)){
            // The unchecked cast holds because the class check above passed.
            return RouterPreviewViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
