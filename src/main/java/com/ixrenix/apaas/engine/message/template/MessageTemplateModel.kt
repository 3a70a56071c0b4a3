package com.ixrenix.apaas.engine.message.template

import androidx.core.text.HtmlCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A message's display template (JSON: text and richtext with ${field} placeholders, enablelink,
 * enabletitle, link (an object of link parameters), msgsubtype; a plain string is the text) filled with the message's data (JSON).
 */
class MessageTemplateModel(template: String?, json: String?) {
    class Data(val text: String?, val richtext: String?)

    val isEnableLink: Boolean
    val isEnableTitle: Boolean
    val linkParam: Map<String, Any>?
    val msgSubType: String
    val data: Data?

    val beatifulRichtext: CharSequence
        get() = HtmlCompat.fromHtml(data?.richtext ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)

    init {
        try {
            val values = if (json.isNullOrBlank()) JsonObject() else JsonParser.parseString(json).asJsonObject
            val t = template?.trim() ?: ""
            val conf = if (t.startsWith("{")) JsonParser.parseString(t).asJsonObject
                else JsonObject().apply { addProperty("text", t) }
            fun str(key: String) = conf.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            fun fill(s: String?) = s?.replace(Regex("""\$\{(\w+)}""")) { m ->
                values.get(m.groupValues[1])?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            }
            isEnableLink = str("enablelink") == "1"
            isEnableTitle = str("enabletitle") == "1"
            linkParam = conf.get("link")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
                ?.associate { (k, v) -> k to (if (v.isJsonPrimitive) fill(v.asString)!! else v.toString()) }
            msgSubType = str("msgsubtype") ?: ""
            data = if (template.isNullOrBlank()) null else Data(fill(str("text")), fill(str("richtext")))
        } catch (e: Exception) {
            throw MessageTemplateParserException(e)
        }
    }
}
