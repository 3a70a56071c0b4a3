package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.utils.formatChinaTimestamp

object Util {
    /**
     * oss当前生成规范
     * @param tenantCode String
     * @param fileName String
     * @param time String
     * @param isTimestamp Boolean
     * @param fileType String
     * @return String
     */
    fun generateCloudTargetURI(
        tenantCode: String,
        fileName: String,
        time: String,
        isTimestamp: Boolean,
        fileType: String
    ): String {
        val componentArray = StringBuilder()

        // Names shorter than three characters use the whole name as the prefix.
        val filePrnCode = fileName.take(3)
        // Example: "abc123.jpg" for tenant T gives "abc/img/<yyyyMMdd>/T/abc123.jpg".
        componentArray.append("$filePrnCode/")

        componentArray.append("$fileType/")

        if (isTimestamp) {
            val value = time.formatChinaTimestamp("yyyyMMdd")
            // A null format result leaves an empty segment, producing "//" in the key.
            componentArray.append("${value ?: ""}/")
        } else {
            componentArray.append("$time/")
        }

        componentArray.append("$tenantCode/")
        componentArray.append(fileName)
        return componentArray.toString()
    }

    /**
     * 获取图片文件类型
     * @param filename String
     * @return String
     */
    fun getFileType(filename: String): String {
        // Only the suffix is checked, case-insensitively, with no dot required, so "a.PNG" and
        // "xpng" both count as images.
        val isPngFile = filename.endsWith("png", ignoreCase = true)
        val isJpegFile = filename.endsWith("jpeg", ignoreCase = true)
        val isJpgFile = filename.endsWith("jpg", ignoreCase = true)
        val isJfifFile = filename.endsWith("jfif", ignoreCase = true)
        val isGifFile = filename.endsWith("gif", ignoreCase = true)
        return if (isPngFile || isJpegFile || isJpgFile || isJfifFile || isGifFile)
            FileType.IMG_TYPE
        else
            FileType.ATT_TYPE
    }

    private object FileType {
        const val IMG_TYPE = "img"
        const val ATT_TYPE = "att"
    }
}
