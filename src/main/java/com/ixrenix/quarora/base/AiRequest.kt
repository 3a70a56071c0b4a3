/*
 * A step in a chain of AI photo requests, plus the detect status codes shared along it. call
 * records the group id and runs doRequest; an exception is logged and then passed to
 * requestException on the main thread. doNext hands the params to the next step on the main thread
 * with the same group id. Both dispatches go through the activity's lifecycle scope, so nothing is
 * dispatched when the activity is gone.
 */
package com.ixrenix.quarora.base

import android.util.Log

import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch

import kotlinx.coroutines.Dispatchers

abstract class AiRequest<T> : AiRequestBase<T>() {

    /**
     * Replaced on every call and passed down the chain, so all steps of one run share it;
     * subclasses can hand it to addLog.
     */
    var groupId = ""
    companion object {
        /**
         * 成功,无识别结果需要界面显示的结果
         */
        const val DETECT_STATUS_SUCCESS = 0

        /**
         * 上传中
         */
        const val DETECT_STATUS_DOING = 1

        /**
         * 上传中
         */
        const val DETECT_STATUS_DOING_UPLOAD = 2

        /**
         * 识别中
         */
        const val DETECT_STATUS_DOING_FAKE = 3

        /**
         * 识别中
         */
        const val DETECT_STATUS_DOING_SKU = 4

        /**
         * 回传中
         */
        const val DETECT_STATUS_DOING_MERGE = 5

        /**
         * 上传失败
         */
        const val DETECT_STATUS_UPLOAD_FAIL = 6

        /**
         * 异步上传图片的时候，存在只压缩失败的图片，所以需要提示
         */
        const val DETECT_STATUS_SKU_ASYNCHRONOUS_ERROR = 7

        /**
         * sku识别失败
         * 只能手动操作
         */
        const val DETECT_STATUS_SKU_FAIL = 8

        /**
         * 合入失败
         *
         * 可以再合入
         */
        const val DETECT_STATUS_MERGE_FAIL = 9

        /**
         * 压缩中
         */
        const val DETECT_STATUS_DOING_STORE = 10

        /**
         *假货识别完成
         */
        const val DETECT_STATUS_FINISH_FAKE = 11

        /**
         * aigc检测中
         */
        const val DETECT_STATUS_DOING_AIGC = 12

        /**
         * aigc检测完成
         */
        const val DETECT_STATUS_FINISH_AIGC = 13

        const val DETECT_STATUS_FAIL_AIGC = 14
    }

    /**
     * 在主线程中交给链上的下一个请求处理
     */
    fun doNext(params: T) {
        // If the weak activity has been collected, the next step is not called and the chain stops
        // here.
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
           next?.call(params, groupId)
        }
    }

    override fun call(param: T, id: String) {
        try {
            // Stored before doRequest so that doRequest, and any doNext it calls, sees the current
            // id.
            this.groupId = id
            doRequest(param)
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                requestException(e)
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to send logs.
     */
    open fun addLog(groupId: String, message: String, step: String, type: String) {}
}
