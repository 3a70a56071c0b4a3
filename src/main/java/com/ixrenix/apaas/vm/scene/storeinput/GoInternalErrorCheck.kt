/*
 * When invoked, sends the caught exception's outcome to completeHandler with the stored name and
 * an empty map.
 */
package com.ixrenix.apaas.vm.scene.storeinput

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException

internal class GoInternalErrorCheck(
    private val e: Exception,
    private val completeHandler: (Boolean, String, Map<String, Any>) -> Unit,
    private val name: String
) : () -> Unit {

    override fun invoke() {
        if (e is BizHttpCancelException) {
            // 请求被取消时以取消状态回调
            completeHandler.invoke(true, name, emptyMap())
        } else {
            // Any other exception reports false.
            completeHandler.invoke(false, name, emptyMap())
        }
    }
}
