package com.ixrenix.apaas.servicese.exception

/**
 * @Description -- 取消异常接口
 */
interface CancelException {
}
