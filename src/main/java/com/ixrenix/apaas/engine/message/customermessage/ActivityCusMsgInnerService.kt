/*
 * Opens a customer message detail screen, picking the approval variant when isApproval is true. It
 * leaves the bundle and listener in companion fields, where any code can read them until clear
 * resets both.
 */
package com.ixrenix.apaas.engine.message.customermessage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailActivity
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageDetailApprovalActivity
import java.lang.ref.WeakReference

class ActivityCusMsgInnerService {
    companion object {


        /**
         * Held weakly, so it may read as null once nothing else keeps the bundle alive; the same
         * data also travels to the screen as intent extras.
         */
        var tempBundle: WeakReference<Bundle>? = null

        /**
         * Held strongly until clear is called, so the listener lives at least that long.
         */
        var onCheckMessageListener: OnCheckMessageListener? = null

        fun startCustomerMessageActivity(context: Context, bundle: Bundle,isApproval:Boolean,onCheckMessageListener: OnCheckMessageListener?) {
            this.tempBundle  = WeakReference(bundle)
            this.onCheckMessageListener = onCheckMessageListener
            if(isApproval) {
                val intent = Intent(context, CustomerMessageDetailApprovalActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            else{
                val intent = Intent(context, CustomerMessageDetailActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
        fun clear(){
            tempBundle = null
            onCheckMessageListener = null
        }
    }


}
