package com.ixrenix.quarora.aiphoto

import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.bean.AIPhotoViewModelData

/**
 * Callbacks from a control that splices several shots before detection. photoRow holds the shots
 * before splicing and vmRow holds the spliced result.
 */
interface AISplicePhotoViewCallBack {

    fun onclickcopilotdetail(photos: MutableMap<String, String>)

    /**
     * 拼接开始检测
     *
     * @param photoRow  未拼接的图片
     * @param vmRow 拼接后图片
     */
    fun doDetect(photoRow: List<@JvmSuppressWildcards AIPhotoValue>, vmRow: List<AIPhotoViewModelData>)

    /**
     * 拼接检测出错取消检测
     */
    fun cancelDetect(hashCode: Int)

    /**
     * 动态下拍摄完成执行值变化事件
     *
     * @param photos 控件当前值
     */
    fun onCopilotDetectEndEvent(photos : String)

    /**
     * 控件值变化
     */
    fun onPhotoValueChange(photos: List<List<AIPhotoViewModelData>>)

    /**
     * 检测进度变化，用于记录控件检测进度
     *
     * @param detectStatus 当前进度，0(无AI)，1(检测中)，2(检测过了)
     */
    fun onDetectProgress(hashCode: Int, detectStatus: Int)
}
