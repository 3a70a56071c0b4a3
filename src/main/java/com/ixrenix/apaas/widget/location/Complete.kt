package com.ixrenix.apaas.widget.location

import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

/**
 * 定位完成回调接口
 * 用于统一定位模块与业务模块之间的回调交互
 */
interface Complete {
    /**
     * 定位成功回调
     * @param location 定位成功信息
     */
    fun success(location: LocationValue)

    /**
     * 定位失败回调，默认实现不进行任何操作
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    fun failure(errorCode: LocErrorDesc, errorMessage: String?) {

    }
}
