/*
 * Supplies a file body; each read of inpustream opens a new stream that the caller must close.
 */
package com.ixrenix.apaas.servicese.snoop.alioss.request

import java.io.FileInputStream
import java.io.InputStream

class Body(private val filePath: String) {

    val inpustream :InputStream
        get() = FileInputStream(filePath)

}
