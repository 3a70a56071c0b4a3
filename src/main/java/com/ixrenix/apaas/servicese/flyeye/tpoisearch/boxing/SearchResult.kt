package com.ixrenix.apaas.servicese.flyeye.tpoisearch.boxing

/**
 *  地图搜索结果
 */
class SearchResult(val raw: Map<String,Any>) {
    /**
     * 服务状态，0:服务正常， 非0：服务异常
     */
    val status get() = raw["status"]?.toString()?.toIntOrNull() ?: 999
    /**
     * 搜索结果总数
     */
    val count get() = raw["count"]?.toString()?.toIntOrNull() ?: 0
    /**
     * 地点数据信息
     */
    val data get() = raw["data"] as? List<Map<String,Any>> ?: emptyList()
    /**
     * 请求id，用于用量问题定位
     */
    val requestId get() = raw["request_id"] as? String ?: ""
}
