package net.quarora.apaas.lbs;

/**
 * Location source choice. The constants carry no fields or behaviour.
 */
public enum QuaroraLBSType {
    //百度
    BAIDU,
    //高德
    AMAP,
    //高德,优先返回Gps
    AMAP_GPS,
    GPS
}
