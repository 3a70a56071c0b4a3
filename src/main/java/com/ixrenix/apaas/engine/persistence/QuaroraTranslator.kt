/*
 * Implements MultiLanguageProtocol, and build() must run first for MultiLanguage to send its calls
 * here as its delegate. Translation checks the built-in CommonMLT first, then the persistence
 * mlTranslator, and falls back to the input text. Whether multi-language applies comes from the
 * last login record in UserInfoDB.
 */
package com.ixrenix.apaas.engine.persistence

import android.content.Context

import com.ixrenix.apaas.engine.persistence.multilanguage.CommonMLT
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.MultiLanguage
import com.ixrenix.apaas.utils.MultiLanguageProtocol

object QuaroraTranslator: MultiLanguageProtocol {
    /**
     * Created on first access to this object, using ApplicationContext.context at that moment, so
     * that context must already be set.
     */
    private val commonMLT = CommonMLT(ApplicationContext.context)

    fun build() {
        MultiLanguage.delegate = this
    }

    /**
     * 将文本翻译为当前语言，无译文时返回原文
     *
     * @param key 文本
     * @return 结果
     */
    private fun getMLText(key: String): String {
        // Empty text is returned at once, without any lookup.
        if (key.isEmpty()) return key
        // CommonMLT entries take priority over translations from persistence.
        if (commonMLT.canTranslate(key)) {
            return commonMLT.getTextResource(key)
        }
        if (EnginePersistence.enginePersistence == null) return key
        val value: String? = EnginePersistence.enginePersistence!!.mlTranslator.getTextResource(key)
        // A null or empty translation counts as missing, so the original key is returned.
        return if (value.isNullOrEmpty()) key else value
    }

    /**
     * 弹出语言选择器
     *
     * @param context 上下文
     */
    fun popUpSelectLanguage(context: Context) {
        if (EnginePersistence.enginePersistence == null) return
        EnginePersistence.enginePersistence!!.mlTranslator.popUpSelectLanguage(context)
    }

    /**
     * 当前所处环境是否需要多语言
     * @return yes/no
     */
    override fun shouldSupportedMultiLanguage(): Boolean {
        // With no last login record, the answer is true. Otherwise only localizing values of
        // exactly "1" or "true" enable it, so "0" or "TRUE" give false.
        val lastLoginEntHistory = UserInfoDB.getLastLoginEntInfo()?: return true
        return lastLoginEntHistory.localizing == "1" || lastLoginEntHistory.localizing == "true"
    }

    /**
     * 多语言翻译（返回一个可以翻译的当前语言的文本）
     * @param text 输入文本（值文本）
     * @return 目标语言文本
     */
    override fun translate(text: String): String {
        return getMLText(text)
    }

    /**
     * 获取当前语言
     * @return String 当前语言
     */
    override val currentLanguage: String get() {
        // Unlike the other members there is no null check, so reading this without a persistence
        // instance throws NullPointerException.
        return EnginePersistence.enginePersistence!!.mlTranslator.getCurrentLanguage()
    }

}
