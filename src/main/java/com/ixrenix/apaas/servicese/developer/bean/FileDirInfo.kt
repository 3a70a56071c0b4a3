package com.ixrenix.apaas.servicese.developer.bean

// 自定义文件信息数据类
data class FileDirInfo(
    val type: String, // 文件类型
    val name: String, // 文件名
    val size: Long, // 文件大小
    val path: String // 文件路径
)
