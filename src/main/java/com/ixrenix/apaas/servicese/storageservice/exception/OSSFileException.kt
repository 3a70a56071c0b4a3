/*
 * A storage error for one file that keeps the object key and the file path it was given.
 */
package com.ixrenix.apaas.servicese.storageservice.exception

import com.ixrenix.apaas.utils.exception.toString

class OSSFileException(msg: String, objectKey: String, filePath: String) : Exception(msg),
	OSSException {
	var objectKey: String? = objectKey
	var filePath: String? = filePath

	/**
	 * Unlike OSSCommonException, the map has no cause entry, because this class never sets a
	 * cause.
	 */
	override fun toString(): String =
		if (objectKey.isNullOrEmpty() && filePath.isNullOrEmpty()) super.toString() else this.toString(
			mapOf(
				"objectKey" to (objectKey ?: ""),
				"filePath" to (filePath ?: "")
			)
		)

}
