/*
 * Counts detect subtypes by status: 3 adds one fake, 4 one sku, 5 one splice; any other status
 * changes nothing.
 */
package com.ixrenix.quarora.aiphoto.view

/**
 * 计算识别细分类型的个数
 */
internal fun AISplicePhotoGridView.requestAiBefore(detectStatus: Int) {

    when (detectStatus) {
        3 -> {
            aiDetectCount.fakeNum = aiDetectCount.fakeNum + 1
        }
        4 -> {
            aiDetectCount.skuNum = aiDetectCount.skuNum + 1
        }
        5 -> {
            aiDetectCount.spliceNum = aiDetectCount.spliceNum + 1
        }
    }

}
