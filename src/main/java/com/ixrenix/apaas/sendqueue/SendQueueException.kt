/*
 * Exception type for send queue errors, with optional cause.
 */
package com.ixrenix.apaas.sendqueue

class SendQueueException(message: String, cause: Throwable? = null) : Exception(message, cause)
