package com.ixrenix.apaas.lbs.listener;

import android.view.View;

import com.ixrenix.apaas.lbs.location.LocationValue;

/**
 * 地图长按
 */
public interface OnMapLongClickListener {
    /**
     *  地图长按事件
     * @param view 长按的View
     * @param locationValue 地图定位信息
     */
    void onLongClick(final View view,final LocationValue locationValue);
}
