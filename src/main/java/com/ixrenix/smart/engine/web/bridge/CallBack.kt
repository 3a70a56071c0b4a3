package com.ixrenix.smart.engine.web.bridge

/**
 * 回调
 * 当 result 有值时，对应Js的回调过程中传递的参数
 */
interface CallBack {
    fun onComplete(result: Any?)
}
