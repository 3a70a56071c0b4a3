/*
 * Adds UI feedback to a step in the AI photo request chain. Thumbnail refresh, delete and tip
 * events go to an optional listener. Flags are read from the control bean as strings. When
 * nonBlockingTips is "1", tips go inline through onCurrentTip and no progress dialog is created;
 * otherwise progress is shown as a blocking dialog.
 */
package com.ixrenix.quarora.base

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.quarora.form.model.AIPhotoBean

abstract class AiPhotoRequest<T> : AiRequest<T>() {
    protected var listener: RefreshListener<T>? = null
    private var progressDialog: ProgressDialog? = null


    interface RefreshListener<T> {
        fun onRefresh(aiPhotoValue: T, detectStatus: Int)
        fun onDelete(aiPhotoValue: T)
        fun onCurrentTip(aiPhotoValue: T, tip: String?, detectStatus: Int)
    }

    fun setRefreshListener(listener: RefreshListener<T>?) {
        this.listener = listener
    }

    fun refreshThumbView(aiPhotoValue: T, detectStatus: Int) {
        listener?.onRefresh(aiPhotoValue, detectStatus)
    }

    fun deleteThumbView(aiPhotoValue: T) {
        listener?.onDelete(aiPhotoValue)
    }


    protected fun setCurrentItemTip(aiPhotoValue: T, tip: String?, detectStatus: Int) {
        if (isNonBlockingTips()) {
            listener?.onCurrentTip(aiPhotoValue, tip, detectStatus)
        }
    }

    fun showProgressDialog(tips: String?) {
        if (!isNonBlockingTips()) {
            // Requires the activity to still be alive and tips to be non-null; otherwise the !!
            // throws.
            progressDialog = ProgressDialog(getActivity()!!, tips!!)
        }
    }

    fun dismissProgressDialog() {
        // Closes only the last dialog created; it does nothing if none was shown.
        progressDialog?.closeProgress()
    }

    //是否启用离线识别
    fun isOfflineDetect(): Boolean {
        // Comparing the literal first means a missing bean or a null field reads as false.
        return "1" == this.getAIPhotoBean()?.offlineDetect
    }

    fun isHtmlOpenType(): Boolean {
        return "2" == this.getAIPhotoBean()?.htmlOpenType
    }

    // 是否启用价格识别
    fun isPriceDetect(): Boolean {
        return "1" == this.getAIPhotoBean()?.pricedetect
    }

    // 不阻塞提示
    fun isNonBlockingTips(): Boolean {
        return "1" == this.getAIPhotoBean()?.nonBlockingTips
    }

    private fun getAIPhotoBean(): AIPhotoBean? {
        // Requires the control bean to be a non-null AIPhotoBean; a null or other bean makes this
        // cast throw.
        return this.getControlBean() as AIPhotoBean
    }
}
