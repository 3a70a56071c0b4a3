package net.dalrezo.aidetect.utils.compressimage;

/**
 * Bitmap图片调整配置
 */
public enum CompressType {
    /**需要压缩到的大小*/
    STORESIZE,
    /**按百分比调整图片大小*/
    RATIO,
    /**按指定宽高调整图片大小*/
    SIZERATIO
}
