package com.ixrenix.apaas.servicese.snoop

/**
 * 本地日志类型
 */
enum class SnoopType(var arg: String) {
    /**
     * Each constant carries a Chinese label in arg. arg is a var, so it can be reassigned.
     */
    REQUEST("请求"),        //请求响应返回
    LOCATION("定位"),       //定位信息打点
    PROCESS("过程"),        //过程打点
    EXCEPTION("异常"),      //异常信息打点
    PERFORMANCE("性能");    //性能信息打点
}
