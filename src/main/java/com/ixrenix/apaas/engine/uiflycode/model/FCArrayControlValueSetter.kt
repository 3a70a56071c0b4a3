/*
 * Holds the setter settings for an array control, read from a map. Paging values are kept as
 * strings and get defaults when absent.
 */
package com.ixrenix.apaas.engine.uiflycode.model

open class FCArrayControlValueSetter(jsSetter: Map<String, Any?>?) : FCSetter(jsSetter) {
    val name: String? = jsSetter?.get("name") as? String
    //分页是默认第0页
    val pageIndex: String = jsSetter?.get("pageIndex")?.toString() ?: "0"
    //默认分页是20
    val pageSize: String = jsSetter?.get("pageSize")?.toString() ?: "20"
    /**
     * Present values go through toString, so a Double 20.0 becomes "20.0". A missing itemCount
     * falls back to the largest Int value.
     */
    val itemCount: String = jsSetter?.get("itemCount")?.toString() ?: "2147483647"
    val rules: List<FCArrayRowControlValueSetter>? =
        (jsSetter?.get("rules") as? Array<*>)?.map {
            FCArrayRowControlValueSetter(it as? Map<String, Any?>)
        }
}
