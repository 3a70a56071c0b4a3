/*
 * Collects what components return when their values are fetched: a map of business data and a list
 * of upload file infos, seeded from the optional constructor arguments and grown by the append
 * methods. Both are private mutable collections, exposed typed as read-only but live, so reads see
 * every later append.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

/** 组件取值器
 * @param bizData 取值结果
 * @param fileInfo 组件传输文件信息
 */
class FetchedValue @JvmOverloads constructor(
    bizData: Map<String, Any>? = null,
    fileInfo: List<UploadFileInfo>? = null
) {
    /// 取值结果
    private val _bizData: MutableMap<String, Any> = mutableMapOf()

    val bizData: Map<String, Any>
        get() = _bizData


    /// 组件传输文件信息
    private val _fileInfos: MutableList<UploadFileInfo> = mutableListOf()

    val fileInfo: List<UploadFileInfo>
        get() = _fileInfos


    init {
        bizData?.let {
            _bizData.putAll(it)
        }
        fileInfo?.let {
            _fileInfos.addAll(it)
        }
    }

    /// 追加 fetchedValue
    fun appendFetchedValue(fetchedValue: FetchedValue) {
        // Keys already present are overwritten by the incoming values, while file infos are simply
        // added, with no check for duplicates.
        _bizData.putAll(fetchedValue.bizData)
        _fileInfos.addAll(fetchedValue.fileInfo)
    }

    /// 追加取值结果
    fun appendBizData(bizData: Map<String, Any>) {
        _bizData.putAll(bizData)
    }

    /// 追加组件传输文件信息
    fun appendFileInfos(fileInfos: List<UploadFileInfo>) {
        _fileInfos.addAll(fileInfos)
    }
}
