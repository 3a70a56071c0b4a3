package com.ixrenix.apaas.vm.protocol

import java.io.File

/**
 * 分享内容为文件
 */
interface ShareImgFileProtocol {

    /**
     * 获取分享文件
     */
    fun fetchShareFile() : File?

}
