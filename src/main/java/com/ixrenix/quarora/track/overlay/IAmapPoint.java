package com.ixrenix.quarora.track.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.Map;

/**
 * Builder-style map point. Call position, zIndes and icon (each returns this), then
 * buildMarkerOption, then addMarkerPoint to place it. removeMarkerPoint destroys every marker
 * added.
 */
public interface IAmapPoint {
    /**
     * 配置点坐标
     *
     * @param latLng 坐标点
     */
    IAmapPoint position(LatLng latLng);

    /**
     * 设置 zIndex
     */
    IAmapPoint zIndes(int z);

    /**
     * 覆盖物【图标】配置
     * @param drawableId drawable资源id
     * @param text       文字
     * @param textColor  颜色资源id
     */
    IAmapPoint icon(int drawableId, String text, int textColor);

    /**
     * 构建 Marker覆盖物对象
     *
     * @return markerOptions 配置数据
     */
    MarkerOptions buildMarkerOption();

    /**
     * 添加 标记点
     * @param latLng 坐标点
     */
    Marker addMarkerPoint(AMap aMap, MarkerOptions markerOptions, Object obj, String name, LatLng latLng);

    /**
     *  移除标记点
     */
    boolean removeMarkerPoint(AMap aMap);

    /**
     * 获取标记集合
     */
    Map<String, Marker> getMarkerMap();
}
