/*
 * Wraps a loosely typed value and reads it as a map, a list of maps, or paging information. The
 * map view copies the data and turns array values into lists. The paging model is taken from the
 * PagingModel.name entry of a map on first access and then cached.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.viewmodel.PagingModel

class UpdateValue (private val data: Any? = null) {

    // 分页信息，未传入时从 data 中解析并缓存
    var pagingModel: PagingModel? = null
        get() {
            // A null result is not cached, so when no model was supplied or found, this lookup
            // repeats on every read.
            if (field == null) field = fetchPagModel()
            return field
        }
        private set

    constructor(data: Any?, pagingModel: PagingModel?) : this(data) {
        this.pagingModel = pagingModel
    }

    fun convertToMap(): Map<String, Any?>? {
        var m: HashMap<String, Any?>? = null
        val map = data as? Map<String, Any?>
        if (map != null) {
            // Copying leaves the caller's map unchanged while array values are replaced.
            val copy = HashMap(map)
            for ((key, value) in map) {
                // 数组转换为列表
                if (value == null || !value.javaClass.isArray) continue
                val array = value as Array<*>
                copy.put(key, array.toMutableList())
            }
            m = copy
        }
        return m
    }
    fun <T> fetchMetaValue(metaName: String): T? {
        return convertToMap()?.get(metaName) as? T
    }

    fun convertToList(): List<Map<String, Any?>>? {
        val l = if (data is List<*>) data else {
            if (data is Array<*>) data.toList() else {
                null
            }
        }
        // Elements that are not maps become empty maps, so the list keeps its original size.
        return l?.map { (it as? Map<String, Any> ?: return@map mapOf()) }
    }

    fun dataIsList(): Boolean = data is List<*> || data is Array<*>

    fun dataIsMap(): Boolean = data is Map<*, *>

    private fun fetchPagModel(): PagingModel? {
        val m = ((data as? Map<*, *>)?.get(PagingModel.name)) as? Map<String, Any?> ?: return null
        return PagingModel(m)
    }

}
