package com.ixrenix.apaas.widget.service;

import com.ixrenix.apaas.photolib.core.ImageUri;

/**
 * 用户签名回调监听
 */
public interface OnSignListener {
    /**
     * Receives the signed image's URI; registered through QuaroraSignService.signature.
     */
    void onSign(ImageUri imageUri);
}
