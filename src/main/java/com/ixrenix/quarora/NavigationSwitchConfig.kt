/*
 * Returns the "onoff" string from the JSON stored under the "NavigationSwicth-App" user-config
 * key. The result is "" when the entry is empty, "onoff" is missing or blank, or loading or
 * parsing throws.
 */
package com.ixrenix.quarora

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig

import org.json.JSONObject

class NavigationSwitchConfig {
    companion object {
        fun loadNavigationSwitchConfig():String{
            try {
                val navigationswitch= UserConfig.load.loadUserConfig().stringForKey("NavigationSwicth-App")
                if(!navigationswitch.isNullOrEmpty()){

                    val jsonObject = JSONObject(navigationswitch)
                    // For {"onoff":"1"} this returns "1"; for {"other":1} it returns "".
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
