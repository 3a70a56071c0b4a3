/*
 * Wraps a raw configuration map and exposes typed POI search settings, each read fresh from the
 * map on every access. Numeric values must be stored as strings. Any other type, or a string that
 * does not parse, falls back to a default: for example, a "radius" of "abc" or an Int 500 both
 * yield 1000. enable is true only for the exact string "true".
 */
package com.ixrenix.apaas.servicese.flyeye.tpoisearch.boxing

/**
 *  DFP 配置
 */
class TPOISearchConfig ( val raw: Map<String,Any>) {
    /**
     * 是否开启poi搜索
     */
    val enable get() = raw["enable"] as? String == "true"

    /**
     * 紧凑模式开关
     */
    val activeOffset get() = if (raw["activeoffset"] == ActiveOffset.OFFSET.raw) {
        ActiveOffset.OFFSET
    } else {
        // A missing, differently cased or non-string value all land here.
        ActiveOffset.NONE
    }
    /**
     *  返回搜索结果的最大数量
     */
    val max get() = (raw["max"] as? String)?.toIntOrNull() ?: 0
    /**
     * 该点所在地附近 1000 指定周围信息
     */
    val distance get() = (raw["distance"] as? String)?.toIntOrNull() ?: 1000
    /**
     * 有效期
     */
    val expireday get() = (raw["expireday"] as? String)?.toIntOrNull() ?: 7
    /**
     * paging: 当设置为 paging=auto 时，会自动判断如tel、name、address 信息是否为0，
     * 如果为0，则不参与缓存的md5计算。
     */
    val paging get() = if (raw["paging"] == Paging.AUTO.raw) {
        Paging.AUTO
    } else {
        // Anything other than exactly "auto" disables automatic paging.
        Paging.NONE
    }
    /**
     * 该地图服务所对应的 key，加密参数
     */
    val key get() = raw["key"] as? String ?: ""
    /**
     * 地点关键字
     */
    val keyword get() = raw["keyword"] as? String ?: ""
    /**
     * 地区过滤条件
     */
    val filter get() = raw["filter"] as? String ?: ""
    /**
     * 搜索半径
     */
    val radius get() = (raw["radius"] as? String)?.toIntOrNull() ?: 1000
    /**
     * 自动扩大范围
     */
    val autoExtend get() = raw["autoextend"] as? String ?: "1"
    /**
     * 返回结果每页条目数
     */
    val pagesize get() = (raw["pagesize"] as? String)?.toIntOrNull() ?: 20
}
