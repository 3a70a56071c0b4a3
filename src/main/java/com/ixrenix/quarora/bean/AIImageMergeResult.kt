package com.ixrenix.quarora.bean

/**
 * The AI server's answer to a merge query (/api/ai/search/merge/getmergeinfo): status 10030 done,
 * 10040/10050 failed, else pending; the merged picture's address and the SKU result on it.
 */
class AIImageMergeResult {
    var status: Int = 0
    var resultUrl: String? = null
    var mergeSkuData: MergeSkuData? = null

    class MergeSkuData {
        var status: Int = 0
        var data: Any? = null
    }
}
