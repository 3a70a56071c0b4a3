/*
 * Collects the result of each photo-processing callback into a list it shares with other
 * callbacks. When the completion counter reaches the expected total, it appends the whole batch to
 * the view model's photos and notifies the view model.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.service.HandlePhotoService
import kotlin.jvm.internal.Ref

class CaptureResultHandler(
    private val results: MutableList<ImageUri>,
    private val uri: ImageUri,
    private val completed: Ref.IntRef,
    private val total: Int,
    private val viewModel: FormPhotoViewModel,
    private val taken: Boolean
) : HandlePhotoService.HandlePhotoInterface {

    override fun onSuccess(bean: ImageUri?) {
        // A null success result adds nothing but still counts toward completion.
        bean?.let { results.add(it) }
        checkAllDone()
    }

    override fun onFailed(e: Exception?) {
        // On failure the unprocessed input uri is added in place of a result.
        results.add(uri)
        checkAllDone()
    }

    private fun checkAllDone() {
        // Only the callback that brings the count up to total goes on. For example, with total 3
        // the first two calls return early.
        completed.element++
        if (completed.element < total) return

        val newData = results.map { orgUri ->
            PhotoViewModelData(orgUri).apply { isFromGallery = true }
        }
        val merged = viewModel.photos.plus(newData).toMutableList()

        // 应用 value/title 并交换
        viewModel.applyValueTitlesAndSwap(merged)
        viewModel.refreshView()
        viewModel.valueDidChange(taken)
        viewModel.onPhotoDataChanged()
        viewModel.onPhotoAssociationTriggered()

        // The ontaken event fires only for taken photos. Other photos request an upload of every
        // uri in the batch.
        if (taken) {
            viewModel.execEvent2(viewModel.getEvent("ontaken"))
        } else {
            results.forEach { viewModel.onUploadRequest(it) }
        }
    }
}
