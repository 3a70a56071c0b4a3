package com.ixrenix.apaas.vm.protocol

import com.ixrenix.apaas.vm.viewmodel.FormPhotoViewModel

/**
 * 用于拍照自动衔接功能，记录一张照片的位置上下文（自由照片或列表子项照片）
 */
internal data class ConsecutivePhotoEntry(
    val photo: FormPhotoViewModel,
    val listIndex: Int,
    val isInsideArray: Boolean,
    val groupIndex: Int = -1,    //  数组字段组索引（0-based），-1 = 非数组字段
    val groupName: String = "",  //  数组字段名称
    val slotIndex: Int = -1,     //  组内槽位索引（0-based），-1 = 非自由模式或非数组
    val groupVMId: String = "",  //  数组字段 ViewModel ID（唯一标识一个数组字段）
    val groupFreeMode: Boolean = false  //  是否为自由模式（true=自动追加，false=固定槽位）
)
