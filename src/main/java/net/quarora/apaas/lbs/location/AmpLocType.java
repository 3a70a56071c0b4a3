/*
 * Maps integer location-source codes to named constants, and getType resolves a raw code back to
 * its constant.
 */
package net.quarora.apaas.lbs.location;

/**
 * @功能描述：定位类型
 */

public enum AmpLocType {

    /**
     * 0 定位失败
     */
    FAILED(0),

    /**
     * 1 GPS
     */
    GPS(1),

    /**
     * 2 传感器
     */
    SENSOR(2),

    /**
     * 4 缓存定位结果
     */
    CACHE(4),

    /**
     * 5 Wifi
     */
    WIFI(5),

    /**
     * 6 基站
     */
    STATION(6),

    /**
     * 8 离线定位结果
     */
    OFFLINE(8),

    /**
     * 9 最后一次缓存的定位结果
     */
    LAST_CACHE(9),

    /**
     * 其他
     */
    UNKNOWN(-1);

    private int typeCode;

    AmpLocType(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Linear scan over values() that returns the first constant whose code matches. For example, 3
     * and 7 have no constant, so both return UNKNOWN, as does -1.
     */
    public static AmpLocType getType(int typeCode) {
        for (AmpLocType type : values()) {
            if (type.typeCode == typeCode) {
                return type;
            }
        }
        return UNKNOWN;
    }

}
