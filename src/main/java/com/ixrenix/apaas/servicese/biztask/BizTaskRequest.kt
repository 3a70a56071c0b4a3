/*
 * Contract that BizTaskGroup implements: request returns the callback's result or throws.
 */
package com.ixrenix.apaas.servicese.biztask

import kotlin.reflect.KClass

interface BizTaskRequest {
    /**
     * 业务请求
     * 将任务添加到bizTaskGroup的请求列表中
     * 请求执行完成后，将任务从bizTaskGroup的请求列表中删除
     */
    fun <T: BizTask, U> request(requestClass: KClass<T>, oneTimeOnly: (T) -> U) : U
}
