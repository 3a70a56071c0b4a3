/*
 * Looks up the "LightFormVersionSwitch" user-config entry, parses it as a JSON object and returns
 * the non-empty "onoff" value. Otherwise, including on any exception, it returns "".
 */
package com.ixrenix.quarora

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig

import org.json.JSONObject

class LightFormSwitchConfig {
    companion object {

        fun loadLightFormSwitchConfig():String{
            try {
                val lightformswitch= UserConfig.load.loadUserConfig().stringForKey("LightFormVersionSwitch")
                if(!lightformswitch.isNullOrEmpty()){

                    // Text that is not a JSON object throws here, is caught below and ends with
                    // "".
                    val jsonObject = JSONObject(lightformswitch)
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
