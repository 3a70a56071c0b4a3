package com.ixrenix.quarora.apaas.contacts

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister
import com.ixrenix.quarora.apaas.contacts.activity.ContactLinearActivity

/**
 * Registers the contacts list as the native page "contactlinear".
 */
object ContactLinearRegister {
    fun register() {
        NativeActivityRegister.register("contactlinear", ContactLinearActivity::class.java)
    }
}
