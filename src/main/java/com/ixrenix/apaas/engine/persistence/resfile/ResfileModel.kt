package com.ixrenix.apaas.engine.persistence.resfile

/**
 *  @desc   文件模型
 */
data class ResfileModel(val fileId: String,
                        val fileKey: String,
                        val fileName: String,
                        val descr: String,
                        val updateTime: Long,
                        val status: Long
)
