/*
 * Exception for a cancelled storage request, tagged as a CancelException.
 */
package com.ixrenix.apaas.servicese.storageservice.exception

import com.ixrenix.apaas.servicese.exception.CancelException

class OSSCancelException : Exception("取消请求"), CancelException
