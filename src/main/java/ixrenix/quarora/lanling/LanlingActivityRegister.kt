/*
 * Registers LanlingActivity with NativeActivityRegister under the key "vendorapproval" whenever
 * register() is called.
 */
package ixrenix.quarora.lanling

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import ixrenix.quarora.lanling.activity.LanlingActivity

object LanlingActivityRegister {

    fun register() {
        //蓝凌审批
        NativeActivityRegister.register("vendorapproval",LanlingActivity::class.java)
    }

}
