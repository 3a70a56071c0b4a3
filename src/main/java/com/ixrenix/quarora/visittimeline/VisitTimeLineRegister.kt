/*
 * Maps the "visittimeline" key to VisitTimeLineActivity in NativeActivityRegister when register()
 * is called.
 */
package com.ixrenix.quarora.visittimeline

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister

object VisitTimeLineRegister {
    fun register() {
        NativeActivityRegister.register("visittimeline", VisitTimeLineActivity::class.java)
    }
}
