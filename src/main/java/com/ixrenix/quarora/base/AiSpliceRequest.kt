/*
 * Forwards the progress of an AI photo-splicing request to a single RefreshListener, on top of
 * AiRequest. Callers report item status, deletions, tips, list refreshes and the final result
 * through its methods, and each one is passed on to the listener. Logs are sent as FlyEye custom
 * probes. It also holds a model-list string and reads the price-detect flag from the current
 * control's AISplicePhotoBean.
 */
package com.ixrenix.quarora.base

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.form.model.AISplicePhotoBean

abstract class AiSpliceRequest<T> : AiRequest<T>(){


    /**
     * 异步提示消息
     */
    var asyncTip: String? = null
    /**
     * Set through setAigcModeList and read by getAigcModeList, which throws a NullPointerException
     * if it has never been set.
     */
    private var extraModelList: String? = null

    /**
     * While this is null, every relay method below does nothing.
     */
    protected var listener: RefreshListener? = null


    fun setRefreshListener(listener: RefreshListener?) {
        this.listener = listener
    }

    interface RefreshListener {
        fun refreshList()
        fun requestAiBefore(status: Int)
        fun onDelete(hashCode: Int, status: Int)
        fun onCurrentTip(hashCode: Int, tip: String?, status: Int)
        fun complete(resultList: List<String>)
    }

    /**
     * 通知删除item
     * @param hashCode 将要删除的item的hashCode
     * @param status 删除时的状态
     */
    fun deleteThumbView(
        hashCode: Int?, status: Int
    ) {
        hashCode?.let { listener?.onDelete(it, status) }
    }

    /**
     * 设置状态接口
     * @param aiPhotoValue 被处理的ai图片列表
     * @param tip 显示的消息提示
     * @param status 识别状态
     */
    fun setCurrentItemTip(aiPhotoValue: List<AIPhotoValue>?, tip: String?, status: Int) {
        // Only the first element gets the new detectStatus; an empty or null list leaves every
        // item unchanged.
        aiPhotoValue?.getOrNull(0)?.apply {
            detectStatus = status
        }

        // The listener identifies the list by its hashCode, and a List hash depends on its
        // contents, so two lists with equal elements map to the same key.
        aiPhotoValue?.let { listener?.onCurrentTip(it.hashCode(), tip, status) }
    }

    /**
     * 添加日志接口
     * @param groupId 日志分组id
     * @param message 日志内容
     * @param step 所处的请求过程
     * @param type 日志名称
     */
    override fun addLog(
        groupId: String, message: String, step: String, type: String,
    ) {
        // Keys are lowercase, including "groupid", and the type becomes the probe name.
        val info = mapOf("message" to message, "step" to step, "groupid" to groupId)

        FlyEye.sendProbeAsync { CustomProbe(type, info) }
    }

    /**
     * 设置刷新图片接口
     */
    fun refreshList() {
        listener?.refreshList()
    }



    fun requestAiBefore(status: Int) {
        listener?.requestAiBefore(status)
    }

    /**
     * 设置全部完成或者失败的接口
     */
    fun complete(resultList: List<String>) {
        listener?.complete(resultList)
    }

    /**
     * AIGC模型列表
     */
    fun getAigcModeList(): String {
        // Precondition: setAigcModeList must have been called first.
        return extraModelList!!
    }

    fun setAigcModeList(model: String) {
        extraModelList = model
    }

    //当前控件配置
    private val aiSplicePhotoBean: AISplicePhotoBean?
        get() = getControlBean() as AISplicePhotoBean

    /**
     * This is true only when pricedetect is exactly the string "1"; a null bean or value gives
     * false.
     */
    fun isPriceDetect(): Boolean {
        return "1" == aiSplicePhotoBean?.pricedetect
    }
}
