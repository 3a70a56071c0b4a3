/*
 * Reads a share action's JSON parameters into read-only properties when the bean is built. Flat
 * string entries under "channelKeys" become a lookup map served by channelKey. A nested "wecom"
 * object under the same key is parsed separately into WecomKeys. Both parsers read the raw JSON
 * independently, so neither depends on the other.
 */
package com.ixrenix.apaas.vm.scene.share

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import java.io.Serializable

/**
 * Component: 分享的动作传入的json参数
 */

class ShareBean(param: JsonObject) : ActionBean(param) {
    val ctrlCode = getAsString(param, "ctrlcode")
    val provider = getAsString(param, "provider")
    val title = getAsString(param, "title")//分享title
    val description = getAsString(param, "description")//分享内容
    val icon = getAsString(param, "icon")
    /**
     * Uses has(), so this is true whenever any of these keys is present, whatever its value. For
     * example, an empty "title" string still counts.
     */
    val usesChannelKeyRules: Boolean =
        param.has("channelKeys") ||
            param.has("title") ||
            param.has("description") ||
            param.has("icon")
    /**
     * Only string-valued entries are kept. For {"a":"x","wecom":{...}}, the map is {a=x}, so the
     * nested wecom object never appears here.
     */
    val channelKeys: Map<String, String> =
        param.get("channelKeys")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.entrySet()
            ?.mapNotNull { (key, value) ->
                value.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString?.let { key to it }
            }
            ?.toMap()
            ?: emptyMap()

    class WecomKeys(
        val corpid: String,
        val agentid: String,
        val scheme: String
    ) : Serializable

    val wecomKeys: WecomKeys? = parseWecomKeys(param)

    val handler = getAsString(param, "handler")

    /**
     * An unknown channel gives "" rather than null.
     */
    fun channelKey(channel: String): String {
        return channelKeys[channel].orEmpty()
    }

    private fun parseWecomKeys(param: JsonObject): WecomKeys? {
        val channelKeys = param.get("channelKeys")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?: return null
        val wecom = channelKeys.get("wecom")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?: return null
        // Non-primitive values are treated as absent. Values are trimmed, so a whitespace-only
        // value becomes "".
        val corpid = wecom.get("corpid")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val agentid = wecom.get("agentid")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        val scheme = wecom.get("scheme")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        // corpid and agentid are both required, but scheme may be empty.
        if (corpid.isEmpty() || agentid.isEmpty()) {
            return null
        }
        return WecomKeys(corpid, agentid, scheme)
    }
}
