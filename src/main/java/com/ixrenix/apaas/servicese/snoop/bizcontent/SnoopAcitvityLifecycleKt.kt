/*
 * Lets any Activity log a lifecycle stage through Snoop's delayed logging, with the activity's
 * toString() as its name.
 */
@file:JvmName("SnoopAcitvityLifecycleKt")

package com.ixrenix.apaas.servicese.snoop.bizcontent

import android.app.Activity
import com.ixrenix.apaas.servicese.snoop.Snoop

fun Activity.logLifecycle(lifecycle: SnoopAcitvityLifecycle.Lifecycle){

    Snoop.logDelay {
        SnoopAcitvityLifecycle(
                lifecycle = lifecycle,
                activityName = toString(),
                moreInfo = if(this is SnoopAcitvityLifecycle.MoreInfo){
                    (this as? SnoopAcitvityLifecycle.MoreInfo)?.moreActivityInfo(lifecycle)
                }else null
        )
    }

}
