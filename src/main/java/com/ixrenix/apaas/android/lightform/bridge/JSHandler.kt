package com.ixrenix.apaas.android.lightform.bridge

/**
 * complete is null when the JS caller supplied no response callback.
 */
interface JSHandler {
    /**
     * JS执行完成之后的回调接口
     *
     * @param jsParams 平台传递给H5时的参数，它可以是任意类型
     * @param complete 平台响应之后的回调，通过该接口的`onComplete`方法，把数据回传给JS
     */
    fun onCalled(jsParams: Any?, complete: CallBack?)
}
