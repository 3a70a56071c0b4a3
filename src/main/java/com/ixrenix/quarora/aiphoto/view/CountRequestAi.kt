/*
 * Increments one aiDetectCount field by status code (10 store, 4 SKU, 5 splice, 3 fake); any other
 * code changes nothing.
 */
package com.ixrenix.quarora.aiphoto.view

// 按识别状态码累加对应的计数
internal fun AIScenePhotoGridView.countRequestAi(code: Int) {
    if (code == 10) {
        aiDetectCount.storeNum++
    }else if(code == 4){
        aiDetectCount.skuNum++
    }else if(code == 5){
        aiDetectCount.spliceNum++
    }else if(code == 3){
        aiDetectCount.fakeNum++
    }
}
