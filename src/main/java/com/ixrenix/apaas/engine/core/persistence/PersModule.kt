package com.ixrenix.apaas.engine.core.persistence

import com.ixrenix.apaas.engine.persistence.EnginePersistence
import com.ixrenix.apaas.engine.persistence.Util
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

/**
 * Per-user engine state: the user's business database and managers, and the FlyCode engine
 * with its injected objects and base scripts.
 */
class PersModule {

    private var persistence: EnginePersistence? = null

    fun onUserLogIn(userUniqueID: String) {
        val persistence = EnginePersistence()
        persistence.userLogin(userUniqueID)
        this.persistence = persistence
        UIFlyCodeBizOperation.openOperation(Util.isDebugApk())
        UIFlyCodeBizOperation.loadUIFlyCode()
    }

    fun onUserLogOut() {
        UIFlyCodeBizOperation.closeOperation()
        persistence?.userLogout()
        persistence = null
    }

    fun onClearCache() {
        EnginePersistence.clearBasicData()
    }
}
