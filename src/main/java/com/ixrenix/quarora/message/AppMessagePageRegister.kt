/*
 * Maps three page keys to native activities: appcustomermessagelistpage and appmessagepage both
 * open CustomerMessagePageActivity, and appmessagelistpage opens AppMessageListPageActivity.
 */
package com.ixrenix.quarora.message

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister

object AppMessagePageRegister {
    fun register() {
        NativeActivityRegister.register("appcustomermessagelistpage", CustomerMessagePageActivity::class.java)
        NativeActivityRegister.register("appmessagepage", CustomerMessagePageActivity::class.java)
        NativeActivityRegister.register("appmessagelistpage", AppMessageListPageActivity::class.java)
    }
}
