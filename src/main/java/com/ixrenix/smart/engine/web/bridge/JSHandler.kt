package com.ixrenix.smart.engine.web.bridge

interface JSHandler {
    fun onCalled(jsParams: Any?, complete: CallBack?)
}
