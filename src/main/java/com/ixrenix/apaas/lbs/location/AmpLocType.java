/*
 * Maps integer result codes to enum constants. getType scans values() for an equal code and falls
 * back to UNKNOWN for any code not listed, such as 3 or 7.
 */
package com.ixrenix.apaas.lbs.location;

/**
 *高德定位结果類型
 *
 */

public enum AmpLocType {

    /**
     * 定位失败
     */
    FAILED(0),
    /**
     * GPS定位结果
     */
    GPS(1),
    /**
     * 传感器定位结果
     */
    SENSOR(2),
    /**
     * 缓存定位结果
     */
    CACHE(4),
    /**
     * WIFI定位结果
     */
    WIFI(5),
    /**
     * 基站定位结果
     */
    STATION(6),
    /**
     * 离线定位结果
     */
    OFFLINE(8),
    /**
     * 最后位置缓存
     */
    LAST_CACHE(9),
    /**
     * 未知
     */
    UNKNOWN(-1);


    AmpLocType(int code){
        typeCode = code;
    }

    private int typeCode;

    /**
     * Linear scan over every constant; a code of -1 matches UNKNOWN directly.
     */
    public static AmpLocType getType(int code){
        for (AmpLocType value : values()) {
            if(value.typeCode==code){
                return value;
            }
        }
        return UNKNOWN;
    }
}
