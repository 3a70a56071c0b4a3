package com.ixrenix.apaas.servicese.bizhttp.exception

/**
 * 网络服务类错误均转译为此错误。
 */
interface BizHttpException
