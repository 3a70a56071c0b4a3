/*
 * Reads the "CheatGlobalSwitch" user-config entry as a JSON object and returns its "onoff" string.
 * It returns "" when the entry is empty, lacks "onoff", or fails to load or parse.
 */
package com.ixrenix.quarora

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig

import org.json.JSONObject

class CheatGlobalSwitchConfig {
    companion object {
        fun loadCheatGlobalSwitchConfig():String{
            try {
                val cheatGlobalSwitch= UserConfig.load.loadUserConfig().stringForKey("CheatGlobalSwitch")
                if(!cheatGlobalSwitch.isNullOrEmpty()){
                    val jsonObject = JSONObject(cheatGlobalSwitch)
                    // optString yields "" for a missing key, so that case falls through to the
                    // final return; {"onoff":"on"} returns "on".
                    var onoff=jsonObject.optString("onoff")
                    if (onoff.isNotEmpty()){
                        return onoff
                    }

                }


            }
            catch (e:Exception){
                e.printStackTrace()
            }
            return ""
        }

    }

}
