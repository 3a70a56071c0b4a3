/*
 * A general storage error that always has a cause. When an object key or a file path is set,
 * toString reports them.
 */
package com.ixrenix.apaas.servicese.storageservice.exception

import com.ixrenix.apaas.utils.exception.toString

class OSSCommonException(msg: String, exception: Throwable? = null) : Exception(msg), OSSException {
	var objectKey: String? = null
	var filePath: String? = null

	/**
	 * Without a given cause, a Throwable with the same message becomes the cause, so cause is
	 * never null after construction.
	 */
	init {
		if (exception != null) {
			initCause(exception)
		} else {
			initCause(Throwable(msg))
		}
	}

	@JvmOverloads constructor(
		msg: String,
		objectKey: String,
		filePath: String,
		exception: Throwable? = null
	) : this(msg, exception) {
		this.objectKey = objectKey
		this.filePath = filePath
	}


	/**
	 * The default text is kept only when both the key and the path are null or empty; otherwise
	 * the key, the path and the cause message are formatted as a map.
	 */
	override fun toString(): String =
		if (objectKey.isNullOrEmpty() && filePath.isNullOrEmpty()) super.toString() else this.toString(
			mapOf(
				"objectKey" to (objectKey ?: ""),
				"filePath" to (filePath ?: ""),
				"cause" to (cause?.message ?: "")
			)
		)
}
