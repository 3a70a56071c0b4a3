/*
 * Contract a host supplies to translate text and name the active language.
 */
package com.ixrenix.apaas.utils

interface MultiLanguageProtocol {

    fun translate(text:String): String?

    fun shouldSupportedMultiLanguage(): Boolean

    val currentLanguage: String

}
