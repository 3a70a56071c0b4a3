/*
 * Registers three things under fixed keys: the light-form native page under "lightform", the
 * LightFormWorkImp FlyCode implementation by class name, and its script under
 * "LightFormWorkScript".
 */
package com.ixrenix.apaas.android.lightform

import com.ixrenix.apaas.android.lightform.flycode.LightFormWorkImp
import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation

object LightFormRegister {

    /**
     * 注册轻表单页面及 FlyCode 实现
     */
    fun register() {
        NativeActivityRegister.register("lightform", LightFormActivity::class.java)
        UIFlyCodeBizOperation.registerUIFlyCodeImp(LightFormWorkImp::class.java.name)
        UIFlyCodeBizOperation.registerUIFlyCodeScript("LightFormWorkScript", LightFormWorkImp.script)
    }

}
