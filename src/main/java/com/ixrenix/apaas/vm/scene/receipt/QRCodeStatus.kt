package com.ixrenix.apaas.vm.scene.receipt

/**
 * Progress state of QR code generation for the receipt.
 */
enum class QRCodeStatus {
    GEN_QRCODE_PROCESSING, //生成中
    GEN_QRCODE_SUCCESS, //生成成功
    GEN_QRCODE_FAILED //生成失败
}
