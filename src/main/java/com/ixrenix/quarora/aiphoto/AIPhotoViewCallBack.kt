package com.ixrenix.quarora.aiphoto

import com.ixrenix.quarora.bean.AIPhotoViewModelData

/**
 * 拍照控件回调接口
 *
 */
interface AIPhotoViewCallBack {
    /**
     * 拍照列表控件回调
     *
     * @param photos 拍照数据
     * @param isDoValueChangeEvent 动态下是否需要执行控件值变化事件
     */
    fun onPhotoValueChange(photos: List<@JvmSuppressWildcards AIPhotoViewModelData>, isDoValueChangeEvent : Boolean = true)
}
