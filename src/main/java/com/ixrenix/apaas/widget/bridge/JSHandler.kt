package com.ixrenix.apaas.widget.bridge

interface JSHandler {
    // 回调执行方法
    fun onCalled(jsParams: Any?, complete: CallBack?)
}
