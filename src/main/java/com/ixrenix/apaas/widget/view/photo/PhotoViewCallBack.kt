package com.ixrenix.apaas.widget.view.photo

import com.ixrenix.apaas.widget.bean.PhotoViewModelData

/**
 * 照片值变化回调接口。
 */
interface PhotoViewCallBack {
    /** 照片值变化时回调，传递当前完整的照片 ViewModel 列表 */
    fun onPhotoValueChange(photos: List<PhotoViewModelData>?)
}
