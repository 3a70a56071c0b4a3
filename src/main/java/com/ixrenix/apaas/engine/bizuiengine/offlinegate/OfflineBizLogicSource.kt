/*
 * Looks up a logic model's UI script by name or logic code.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/** 本地业务脚本只读来源接口。 */
interface OfflineBizLogicSource {
    fun uiLogicScriptByName(modelLogicName: String): String?
    fun uiLogicScriptByLogicCode(modelLogicCode: String): String?
}
