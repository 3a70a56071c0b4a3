/*
 * Location error categories, each constructed with an integer code, -1 for UNKOWN.
 */
package com.ixrenix.apaas.lbs.location

enum class LocErrorDesc(desc:Int) {
    INVALID(0),
    FAILED(1), //定位失败
    PERMISSSION_DENIED(2), //位置权限未打开
    TIMEOUT(3), //超时
    UNKOWN(-1)
}
