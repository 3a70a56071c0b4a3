package com.ixrenix.apaas.servicese.biztask

import com.ixrenix.apaas.servicese.exception.CancelException

/**
 * 任务被取消异常
 */
open class BizTaskCancelException(message: String = "已取消请求") : Exception(message), CancelException
