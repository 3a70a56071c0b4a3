/*
 * Engine entry point reached through a single instance, which a holder object creates lazily.
 */
package com.ixrenix.apaas.engine.core

import com.ixrenix.apaas.utils.SPHelper

/**
 * @classname QuaroraEngineCore
 * @Description 引擎入口类
 */
class QuaroraEngineCore {
    companion object {
        private const val TAG = "QuaroraEngineCore"
        @JvmStatic
        val instance: QuaroraEngineCore
            get() = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = QuaroraEngineCore()
    }
    fun setAppCamera(appCamera: Boolean){
        // Stores true as "1" and false as "0" under enable_appcamera.
        SPHelper.putString("default","enable_appcamera",if(appCamera)"1" else "0")
    }
}
