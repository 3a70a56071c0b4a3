package com.ixrenix.apaas.utils

/**
 * Holds the translation provider; while null, translation is skipped.
 */
object MultiLanguage {

    var delegate: MultiLanguageProtocol? = null

}
