/*
 * Loads the "watermark" user-config value into a shared companion field, records that value in
 * WaterMarkLog, and returns the field.
 */
package com.ixrenix.quarora

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig
import com.ixrenix.apaas.widget.util.WaterMarkLog

class WaterMarkConfig {
    companion object {
        var watermark="";
        fun loadWaterMarkConfig():String{
            try {
                watermark= UserConfig.load.loadUserConfig().stringForKey("watermark")
                try {//记录当前watermark配置
                    // The thrown exception only carries the text "WaterMarkConfig:watermark
                    // <value>" to the catch just below, which logs it.
                    throw Exception("WaterMarkConfig:"+"watermark "+watermark)
                }
                catch (e:Exception){
                    WaterMarkLog.addLog(e.message?:"")
                }
            }
            catch (e:Exception){
                // A load failure is logged as well, and the field keeps its earlier value.
                WaterMarkLog.addLog(e.message?:"")
                e.printStackTrace()
            }
            return watermark
        }

    }

}
