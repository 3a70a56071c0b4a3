package com.ixrenix.apaas.widget.view.photo

import android.view.View
import com.ixrenix.apaas.photolib.core.ImageUri

/**
 * 拍照请求委托接口
 *
 * PhotoGridView 通过此接口将拍照、预览、上传请求转发给外部实现。
 */
interface PhotoCaptureDelegate {

    /**
     * 请求启动拍照流程。
     *
     * @param existingUris 当前已有的图片 Uri 列表
     * @param maxCount 最大图片数量
     * @param anchor 触发拍照的视图，可为 null
     */
    fun onCaptureRequest(existingUris: ArrayList<ImageUri>, maxCount: Int, anchor: View? = null)

    /**
     * 启动预览请求。
     *
     * @param position 预览起始位置（用户点击的缩略图 index）
     * @param imageUris 整个 GridView 图片列表
     * @param readonly 是否以只读方式预览
     */
    fun onPreviewRequest(position: Int, imageUris: ArrayList<ImageUri>, readonly: Boolean)

    /**
     * 请求上传图片。
     *
     * @param imageUri 待上传的图片
     */
    fun onUploadRequest(imageUri: ImageUri)
}
