package com.ixrenix.apaas.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtil {
    /** Unpacks every entry of the zip under destDir, keeping the entries' folders. */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipFile(zipPath: String, destDir: String) {
        val root = File(destDir).canonicalFile
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val out = File(root, entry.name).canonicalFile
                if (!out.toPath().startsWith(root.toPath())) throw IOException("Bad zip entry: " + entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { ins -> out.outputStream().use { ins.copyTo(it) } }
                }
            }
        }
    }
}
