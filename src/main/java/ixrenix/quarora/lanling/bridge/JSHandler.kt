package ixrenix.quarora.lanling.bridge

/**
 * javascript方法调用回调接口
 * 该回调必须在block的线程返回
 */
fun interface JSHandler {

    /**
     * 当方法在JS中被调用后，该方法会被被回调
     * 在JS环境中会回调 [messageFromNative.handlerName]
     * @param jsParams 回调的数据
     * @param complete:JS环境是否存在监听
     * [complete]可以接收数据回传给JS
     * [complete] 该回调不允许被多次回调
     * [complete] null，则表示JS环境中没有监听该方法
     */
    fun onCalled(jsParams: Any?, complete: CallBack?)
}
