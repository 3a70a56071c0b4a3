/*
 * Lets a control report the files it holds for upload; by default it reports an empty list.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

interface FileTakerProtocol {
    fun fetchUploadFileInfo(): List<UploadFileInfo>{
        return mutableListOf()
    }
}
