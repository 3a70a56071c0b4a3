/*
 * Receives the full list of short video view data in one call.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData

interface ShortVideoViewCallBack {
   fun callBack(videoVMData: List<ShortVideoVMData>)
}
