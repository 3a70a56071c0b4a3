package com.ixrenix.apaas.widget.view.webviewloader

import android.app.Activity
import android.content.Context

/**
 * 文件下载接口
 */
interface WebViewFileDownloader {


    /**
     * 处理离线文件
     */
    fun uploadWebViewFile(file: List<WebViewFile>)


    /**
     * 主要是判断文件是否存在
     * @return  如果本地是已经存在了，直接读本地文件否则去下载并且打开
     */
    fun checkExist(file: WebViewFile): Boolean

    /**
     * 下载文件
     */
    fun downLoad(context: Activity, file: WebViewFile,callBack:WebViewFileDownManagerCallBack)

    /**
     * 打开文件
     */
    fun openFile(context: Context, file: WebViewFile)
}
