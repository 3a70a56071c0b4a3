/*
 * Backs OfflineBizLogicSource with BizLogic lookups, returning the found model's uiLogicScript or
 * null.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

import com.ixrenix.apaas.engine.persistence.BizLogic

/** 读 persistence 命名查询接口取 uiLogicScript。 */
object OfflineBizLogicSourceImpl : OfflineBizLogicSource {

    override fun uiLogicScriptByName(modelLogicName: String): String? {
        // Blank input or input holding a single quote, such as a'b, returns null without calling
        // BizLogic.
        if (!isQueryable(modelLogicName)) return null
        return BizLogic.getBizLogicModelByName(modelLogicName)?.uiLogicScript
    }

    override fun uiLogicScriptByLogicCode(modelLogicCode: String): String? {
        if (!isQueryable(modelLogicCode)) return null
        return BizLogic.getBizLogicModelByLogicCode(modelLogicCode)?.uiLogicScript
    }

    /** 空白或含单引号的值不查询。 */
    private fun isQueryable(value: String): Boolean =
        value.isNotBlank() && !value.contains('\'')
}
