/*
 * Reads the "CompetelyVisitSwitch" user-config entry, parses it as JSON and returns its "onoff"
 * field. An empty entry, a missing or empty field, or any load or parse exception gives "".
 */
package com.ixrenix.quarora

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig

import org.json.JSONObject

class CompletelyVisitSwitchConfig {
    companion object {
        fun loadCompletelyVisitSwitchConfig():String{
            try {
                val completelyVisitSwitch= UserConfig.load.loadUserConfig().stringForKey("CompetelyVisitSwitch")
                if(!completelyVisitSwitch.isNullOrEmpty()){
                    val jsonObject = JSONObject(completelyVisitSwitch)
                    // Example: the entry {"onoff":"off"} returns "off", while {} falls through to
                    // "".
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
