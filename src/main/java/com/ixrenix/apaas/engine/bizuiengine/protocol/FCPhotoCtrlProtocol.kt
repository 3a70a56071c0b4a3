/*
 * Adds indexed photo access to the control contract: item count, plus URL and tags for each index.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface FCPhotoCtrlProtocol :FCControlProtocol{
    fun  updateTag(index:Int,tags:List<String>)
    fun  getUrl(index:Int):String
    fun  getCount():Int
}
