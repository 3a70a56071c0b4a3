/*
 * Reports seconds elapsed since this object was created, from millisecond clock readings.
 */
package com.ixrenix.apaas;

/**
 * 计算脚本初始化总共耗时
 */

public class DurationTime {

    private long startTime = System.currentTimeMillis();

    public float now() {
        float duration = System.currentTimeMillis() - startTime;
        return duration / 1000f;
    }
}
