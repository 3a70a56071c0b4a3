/*
 * Resolves multilingual text by trying the engine persistence translator first and falling back to
 * a common translator built from the application context. The language picker is delegated to
 * persistence and does nothing when persistence is absent.
 */
package com.ixrenix.apaas.engine.persistence

import android.content.Context

import com.ixrenix.apaas.engine.persistence.multilanguage.CommonMLT
import com.ixrenix.apaas.utils.ApplicationContext

/**
 * 多语言翻译中转
 */
object MLTranslator {
    private val commonMLT = CommonMLT(ApplicationContext.getContext())

    fun getMLText(key: String): String {
        if (key.isEmpty()) return key
        if (EnginePersistence.enginePersistence == null) return commonMLT.getTextResource(key)
        var value = EnginePersistence.enginePersistence.mlTranslator.getTextResource(key)
        // A null or empty result from persistence falls back to the common resource.
        if (value.isNullOrEmpty()) value = commonMLT.getTextResource(key)
        return value
    }

    /**
     * 弹出多语言切换框
     * @param context 上下文
     */
    fun popUpSelectLanguage(context: Context?) {
        if (EnginePersistence.enginePersistence == null) return
        EnginePersistence.enginePersistence.mlTranslator.popUpSelectLanguage(context)
    }
}
