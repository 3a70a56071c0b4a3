/*
 * Routes display text through the MultiLanguage delegate when it reports multi-language support
 * and otherwise returns it unchanged. Month names, month abbreviations and ordinal suffixes are
 * applied only when the delegate's currentLanguage is "english". The @JvmName wrappers expose the
 * same calls as plain functions.
 */
@file:JvmName("MultiLanguageKt")

package com.ixrenix.apaas.utils

internal fun String.translate(): String {
    if(isEmpty()) return this
    return if(MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true) {
        MultiLanguage.delegate?.translate(this)?:this
    }else {
        this
    }
}

/**
 * Each \(var) marker is replaced literally, left to right, by one param. With translation on, the
 * params are translated too. Example: "Step \(var) of \(var)" with "2", "5" gives "Step 2 of 5".
 */
internal fun String.translate(vararg params:String): String {
    if(MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true) {
        var translated = MultiLanguage.delegate?.translate(this)
        if(translated != null) {
            params.forEach {
                translated = translated!!.replaceFirst("\\(var)", it.translate())
            }
            return translated!!
        }
        // A null translation skips substitution entirely, so the markers stay in the text.
        return this
    }else {
        var translated = this
        params.forEach {
            translated = translated.replaceFirst("\\(var)", it)
        }
        return translated
    }
}

/** translate("…") and translate("…\\(var)…", param) without a receiver. */
@JvmName("translateText")
internal fun translate(text: String, vararg params: String): String = text.translate(*params)

@JvmName("translateTexts")
internal fun translate(texts: Array<out String>): List<String> = texts.translate()

/**
 * Translates each element in order; an empty input yields a new empty list.
 */
internal fun List<String>.translate(): List<String> {
    if(isEmpty()) return listOf()
    return map { it.translate() }
}

internal fun Array<out String>.translate(): List<String> {
    if(isEmpty()) return listOf()
    return map { it.translate() }
}

internal fun String.monthFullName(): String {
    if(isEmpty()) return this
    val z1 = MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true
    val language = MultiLanguage.delegate?.currentLanguage
    if(z1) {
        // Non-numeric text throws NumberFormatException here, but only when support is on.
        val i = this.toInt()
        if(i in 1..12 && "english" == language) {
            return listOf("January","February","March","April","May","June","July","August","September","October","November","December")[i - 1]
        }
        return this
    }else {
        return this
    }
}

@JvmName("monthAbbreviationOf")
internal fun monthAbbreviation(text: String): String = text.monthAbbreviation()

internal fun String.monthAbbreviation(): String {
    if(isEmpty()) return this
    val z1 = MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true
    val language = MultiLanguage.delegate?.currentLanguage
    if(z1) {
        val i = this.toInt()
        if(i in 1..12 && "english" == language) {
            // September is abbreviated "Sept", not "Sep".
            return listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sept","Oct","Nov","Dec")[i - 1]
        }
        return this
    }else {
        return this
    }
}

@JvmName("numberMLTextOf")
internal fun numberMLText(text: String): String = text.numberMLText()

internal fun String.numberMLText(): String {
    // Empty input becomes "0" regardless of language.
    if(isEmpty()) return "0"
    val z1 = MultiLanguage.delegate?.shouldSupportedMultiLanguage() == true
    val language = MultiLanguage.delegate?.currentLanguage

    return if(z1 && "english" == language) {
        // Example: "22" gives i 2 and tens 22, so "22nd"; "112" gives tens 12, so "112th".
        val i = this.toInt() % 10
        // 11, 12 and 13 take "th" like the other teens
        val tens = this.toInt() % 100
        this + if(tens in 11..13) "th" else if(i == 1) "st" else if(i ==2) "nd" else if(i ==3) "rd" else "th"
    }else {
        this
    }
}
