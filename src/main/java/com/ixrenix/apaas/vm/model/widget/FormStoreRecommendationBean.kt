/*
 * Reads store-recommendation settings as strings and converts radius, move distance and page size
 * to integers on first request, caching each result. A value outside its allowed list falls back
 * to a default. In map mode the control is given flex "1".
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormStoreRecommendationBean (params: JsonObject): ControlBean(params)  {
    companion object {
        const val tipMode = "tip"
        const val mapMode = "map"
    }
    //搜索的半径
    val distance = getJsonStr(params, "distance", "0.5")

    //触发重新搜索的移动的距离
    val moveDistance = getJsonStr(params, "movedistance", "0.3")

    //接口请求的地址
    val url = getJsonStr(params, "url", "")

    //门店推荐的提示
    val tip = getJsonStr(params, "tip", "")

    //显示模式
    val displayMode = getJsonStr(params, "displaymode", tipMode)

    private var _vailDistance:Int? = null
    fun getVailDistance():Int{
        if(_vailDistance == null) {
            // Allowed values are scaled by 1000, so "3" gives 3000, while an unlisted "2" falls
            // back to 0.5 and gives 500.
            _vailDistance = ((if(arrayOf("0.5", "1", "3", "5").contains(distance))distance.toDouble() else 0.5) * 1000).toInt()
        }
        return _vailDistance!!
    }

    private var _vailMoveDistance:Int? = null
    fun getVailMoveDistance():Int{
        if(_vailMoveDistance == null) {
            // Same scheme: "0.5" gives 500, and any unlisted value gives 0.3 * 1000 = 300.
            _vailMoveDistance = ((if(arrayOf("0.3", "0.5", "1", "3").contains(moveDistance))moveDistance.toDouble() else 0.3)  * 1000).toInt()
        }
        return _vailMoveDistance!!
    }

    //分页大小
    val pageSize = getJsonStr(params, "pagesize", "5")
    private var _vailPageSize:Int? = null

    fun getVailPageSize():Int{
        if(_vailPageSize == null) {
            // "10" gives 10 and "7" gives 5. Only listed strings reach toInt, so the parse cannot
            // throw.
            _vailPageSize = (if(arrayOf("5", "10", "15", "20").contains(pageSize))pageSize.toInt() else 5)
        }
        return _vailPageSize!!
    }


    //地图模式下铺满父容器的剩余高度
    init {
        if(displayMode==mapMode){
            flex = "1"
        }
    }

}
