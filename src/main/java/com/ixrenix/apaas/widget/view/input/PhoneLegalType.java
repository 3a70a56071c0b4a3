package com.ixrenix.apaas.widget.view.input;

/**
 * 手机号、电话输入框类型合法性
 */
public enum PhoneLegalType {
    /**
     * 仅手机号合法
     */
    Mobile,
    /**
     * 仅固定电话合法
     */
    LandLine,
    /**
     * 手机号或固定电话合法
     */
    MobileOrLandLine,
    /*
    任意类型均合法
     */
    None
}
