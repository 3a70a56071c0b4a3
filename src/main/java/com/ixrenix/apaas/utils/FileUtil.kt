package com.ixrenix.apaas.utils

import java.io.File
import java.io.InputStream

/**
 * File helpers on paths of the app's own storage. Failures return false or null rather than throw.
 */
object FileUtil {

    /** Creates the folder and its parents when missing. */
    @JvmStatic
    fun createDirIfNeed(dirPath: String?): Boolean {
        val dir = File(dirPath ?: return false)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Creates an empty file (and its folder) when missing and returns it. */
    @JvmStatic
    fun createFile(filePath: String): File {
        val file = File(filePath)
        file.parentFile?.mkdirs()
        if (!file.exists()) file.createNewFile()
        return file
    }

    @JvmStatic
    fun createFileIfNeed(filePath: String): Boolean = createFile(filePath).isFile

    @JvmStatic
    fun createFile(dirPath: String?, fileName: String?): File = createFile(File(dirPath, fileName ?: "").path)

    @JvmStatic
    fun readFile(filePath: String?): String? {
        val file = File(filePath ?: return null)
        return if (file.isFile) file.readText() else null
    }

    @JvmStatic
    fun getFileContent(file: File): String? = readFile(file.path)

    @JvmStatic
    fun writeFile(filePath: String, content: String): Boolean =
        try { createFile(filePath).writeText(content); true } catch (e: Exception) { e.printStackTrace(); false }

    @JvmStatic
    fun writeFile(filePath: String, input: InputStream?): Boolean = writeFile(createFile(filePath), input)

    /** Copies input into file and closes input. */
    @JvmStatic
    fun writeFile(file: File, input: InputStream?): Boolean {
        if (input == null) return false
        return try {
            input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun copy(srcPath: String?, destPath: String?): Boolean {
        if (srcPath == null || destPath == null) return false
        return try {
            File(srcPath).copyTo(File(destPath), true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /** Copies the asset to destPath unless a file is already there. */
    @JvmStatic
    fun copyAssetIfNeed(assetName: String, destPath: String): Boolean {
        if (File(destPath).exists()) return true
        return try {
            writeFile(createFile(destPath), ApplicationContext.context.assets.open(assetName))
                .also { if (!it) File(destPath).delete() }
        } catch (e: Exception) {
            e.printStackTrace()
            File(destPath).delete()
            false
        }
    }

    @JvmStatic
    fun deleteFile(filePath: String?): Boolean = filePath != null && File(filePath).let { !it.isFile || it.delete() }

    @JvmStatic
    fun deleteDir(dirPath: String?): Boolean = dirPath != null && deleteDir(File(dirPath))

    @JvmStatic
    fun deleteDir(dir: File): Boolean = !dir.exists() || dir.deleteRecursively()

    @JvmStatic
    fun deleteDirOrFile(file: File): Boolean = deleteDir(file)

    /** Deletes what the folder holds and keeps the folder. */
    @JvmStatic
    fun clearDir(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun clearDir(dirPath: String) = clearDir(File(dirPath))

    /** The last path segment of url, without query or fragment. */
    @JvmStatic
    fun getFileNameFromUrl(url: String?): String =
        (url ?: "").substringBefore('?').substringBefore('#').substringAfterLast('/')

    @JvmStatic
    fun hasNoExtension(url: String?): Boolean = !getFileNameFromUrl(url).contains('.')
}
