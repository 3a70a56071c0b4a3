/*
 * Scene-level chain step that names items by the hash code of their photo list instead of passing
 * values. It forwards delete, tip, list refresh and pre-request events to an optional listener,
 * sends logs as FlyEye custom probes, and always shows a blocking progress dialog.
 */
package com.ixrenix.quarora.base

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.quarora.bean.AIPhotoValue

abstract class AiSceneRequest<T> : AiRequest<T>() {
    protected var listener: RefreshListener? = null
    private var progressDialog: ProgressDialog? = null


    interface RefreshListener {
        fun onDelete(hashCode: Int, status: Int)
        fun onCurrentTip(hashCode: Int, tip: String?, detectStatus: Int)
        fun refreshList()
        fun requestAiBefore(status: Int)
    }

    fun setRefreshListener(listener: RefreshListener?) {
        this.listener = listener
    }

    fun deleteThumbView(hashCode: Int?, status: Int) {
        hashCode?.let { listener?.onDelete(it, status) }
    }

    fun setCurrentItemTip(aiPhotoValueList: List<AIPhotoValue>?, tip: String?, detectStatus: Int) {
        // Only the first photo gets the status. The listener is then called with the list's
        // hashCode, even when the list is empty, as long as the list itself is not null.
        aiPhotoValueList?.getOrNull(0)?.setDetectStatus(detectStatus)
        aiPhotoValueList?.run { listener?.onCurrentTip(hashCode(), tip, detectStatus) }
    }

    /**
     * The log is sent asynchronously as a probe of the given type, with message, step and group id
     * as its data.
     */
    override fun addLog(groupId: String, message: String, step: String, type: String) {
        val info = mapOf(
            "message" to message,
            "step" to step,
            "groupid" to groupId
        )
        FlyEye.sendProbeAsync {
            CustomProbe(type, info)
        }
    }

    fun refreshList() {
        listener?.refreshList()
    }

    fun requestAiBefore(status: Int) {
        listener?.requestAiBefore(status)
    }
    fun showProgressDialog(tips: String?) {
        // Requires a live activity and non-null tips, because the !! throws otherwise.
        progressDialog = ProgressDialog(getActivity()!!, tips!!)
    }

    fun dismissProgressDialog() {
        progressDialog?.closeProgress()
    }
}
