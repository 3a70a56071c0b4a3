package com.ixrenix.quarora.display;

import com.ixrenix.apaas.photolib.core.ImageUri;

/**
 * 服务层暴露的监听接口
 */
public interface AIMigrateOnPhotoEditListener {

    /**
     * 删除回调
     *
     * @param imageUri       回调图片的链接
     * @param deletePosition 删除图片的位置
     */
    void onDelete(ImageUri imageUri, int deletePosition);

}
