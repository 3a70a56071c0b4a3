package com.ixrenix.apaas.widget.util

/** The text input's verification rules: true when the whole text matches. */
object RegexUtil {
    private fun matches(text: String?, pattern: String): Boolean =
        text != null && Regex(pattern).matches(text)

    /** mobile or landline number */
    @JvmStatic
    fun getTels(text: String?) = matches(text, "^(1[3-9]\\d{9}|(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?)$")

    @JvmStatic
    fun getMail(text: String?) = matches(text, "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")

    @JvmStatic
    fun getFax(text: String?) = matches(text, "^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$")

    @JvmStatic
    fun getQQ(text: String?) = matches(text, "^[1-9]\\d{4,11}$")

    @JvmStatic
    fun getZipcode(text: String?) = matches(text, "^\\d{6}$")

    @JvmStatic
    fun getWeixin(text: String?) = matches(text, "^[a-zA-Z][-_a-zA-Z0-9]{5,19}$")

    /** mainland resident identity card number (15 or 18 characters) */
    @JvmStatic
    fun getID(text: String?) = matches(text, "^(\\d{15}|\\d{17}[\\dXx])$")

    @JvmStatic
    fun getCustomRegex(text: String?, regex: String?): Boolean =
        regex.isNullOrEmpty() || (text != null && runCatching { Regex(regex).matches(text) }.getOrDefault(false))
}
