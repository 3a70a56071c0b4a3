/*
 * Lists the lifecycle states and the fixed code strings that EngineTaskDB writes into each
 * record's state field.
 */
package com.ixrenix.apaas.engine.service.sdb

enum class LifeState(val code:String) {

    //慎重修改枚举定义
    LOGIN("1001"),
    LOGOUT("1002"),
    FINISH("2001"),
    INTO_FG("3001"),
    INTO_BG("3002"),
    START_GUARDIAN("0001"),
    APP_CRASH("0002")

}
