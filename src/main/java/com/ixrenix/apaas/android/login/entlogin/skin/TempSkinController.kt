/*
 * Holds a skin config that init parses from JSON, or builds with an empty default skin when given
 * null.
 */
package com.ixrenix.apaas.android.login.entlogin.skin

import com.google.gson.Gson

object TempSkinController {

    var config: SkinConfig? = null

    fun init(configStr: String?) {
        try {
            config = if (configStr == null) {
                SkinConfig().apply {
                    this.defaultSkin = ""
                }
            } else {
                Gson().fromJson(configStr, SkinConfig::class.java)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Yields the text "null" while config or its default skin is null, because toString is called
     * on a nullable value.
     */
    val currentSkin get() = config?.defaultSkin.toString()
}
