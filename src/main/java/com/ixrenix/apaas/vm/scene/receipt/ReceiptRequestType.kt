package com.ixrenix.apaas.vm.scene.receipt

/**
 * 收款请求类型
 */
enum class ReceiptRequestType {
    /**
     * Declaration order gives SCAN ordinal 0 and QRCODE ordinal 1.
     */
    SCAN,  //扫条码收款
    QRCODE, // 二维码收款
}
