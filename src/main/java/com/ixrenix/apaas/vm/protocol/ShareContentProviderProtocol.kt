package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap

/**
 * 分享内容提供
 */
interface ShareContentProviderProtocol {
    /**
     * 获取分享内容
     */
    fun fetchShareContent() : Bitmap?
}
