/*
 * Forwards business-logic lookups to the bizLogicManager of the global
 * EnginePersistence.enginePersistence instance. A lookup by logic code or by name returns either
 * the bizModel string or a BizLogicModel. Every method returns null when no persistence instance
 * is set, instead of throwing.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel

object BizLogic {
    /**
     * 通过logicCode获取bizModel
     * @param logicCode logicCode
     * @return bizModel
     */
    fun getBizModelByLogicCode(logicCode: String): String? {
        // Reads the global instance once, so the null check and the manager call use the same
        // reference.
        val persistence = EnginePersistence.enginePersistence ?: return null
        return persistence.bizLogicManager.getBizModelByLogicCode(logicCode)
    }

    /**
     * 通过logicName获取bizModel
     * @param name logicName
     * @return bizModel
     */
    fun getBizModelByLogicName(name: String): String? {
        if (EnginePersistence.enginePersistence == null) return null
        return EnginePersistence.enginePersistence!!.bizLogicManager.getBizModelByLogicName(name)
    }

    /**
     * 通过逻辑name获取BizLogicModel
     * @param name 逻辑name
     * @return BizLogicModel
     */
    fun getBizLogicModelByName(name: String): BizLogicModel? {
        // Null here means persistence is not set up, which callers cannot tell apart from a null
        // result from the manager.
        return if (EnginePersistence.enginePersistence == null) {
            null
        } else {
            EnginePersistence.enginePersistence!!.bizLogicManager.getBizLogicModelByName(name)
        }
    }

    /**
     * 通过逻辑code获取BizLogicModel
     * @param logicCode 逻辑code
     * @return BizLogicModel
     */
    fun getBizLogicModelByLogicCode(logicCode: String): BizLogicModel? {
        return if (EnginePersistence.enginePersistence == null) {
            null
        } else {
            EnginePersistence.enginePersistence!!.bizLogicManager.getBizLogicModelByLogicCode(logicCode)
        }
    }
}
