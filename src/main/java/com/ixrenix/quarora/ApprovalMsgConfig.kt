/*
 * Reads the "approvalflowbadge" user-config value into a shared companion field and returns it.
 */
package com.ixrenix.quarora

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig

class ApprovalMsgConfig {
    companion object {
        var approvalflowbadge="";
        fun loadApprovalMsgConfig():String{
            try {
                // If loading fails, the field keeps its previous value, which starts out empty.
                approvalflowbadge= UserConfig.load.loadUserConfig().stringForKey("approvalflowbadge")
            }
            catch (e:Exception){
                e.printStackTrace()
            }
            return approvalflowbadge
        }

    }

}
