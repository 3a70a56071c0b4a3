package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;

import java.util.Map;

/**
 * 地图服务结果
 * 控件相关的回调
 */
public interface OnLocationResultListener {

    /**
     * 地图定位成功后的数据回调
     *
     * @param value 位置信息
     */
    void onLocationResult(final LocationValue value);

    //是否显示搜索中控件
    default void onLocationScan(boolean isScan) {
    }

    /**
     * 地图开始加载时的回调，无其他参数
     */
    default void onLocationStart() {
    }

    /**
     * 地图加载失败的回调
     *
     * @param failedReason 错误信息
     */
    @Deprecated
    default void onLocationFailed(String failedReason) {
    }


    /**
     * 地图加载失败的回调
     *
     * @param errorDesc 错误信息描述
     * @param failedReason 错误码
     */
    default void onLbsFailedWithDetail(LocErrorDesc errorDesc, String failedReason) {
    }

    /**
     * 定位用到的额外信息
     */
    default void extraResult(Map<String, Object> extra) {

    }
}
