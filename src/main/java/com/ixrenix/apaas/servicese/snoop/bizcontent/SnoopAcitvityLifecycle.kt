/*
 * Builds an ActivityLifecycle log entry whose content is hand-built JSON text holding the
 * lifecycle stage and activity name, plus optional extra info.
 */
package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent

class SnoopAcitvityLifecycle (
        lifecycle: Lifecycle,
        activityName:String,
        moreInfo:String?
    ) : SnoopBizContent("ActivityLifecycle", ""){


    init {
        content = "{\n" +
                "    \"lifecycle\":\"$lifecycle\",\n" +
                "    \"name\":\"$activityName\"\n" +
                "${if(moreInfo.isNullOrEmpty()) "" else "\"moreInfo\":\"$moreInfo\"\n\""}" +
                "}"

    }

    enum class Lifecycle{
        CREATED,
        RESTORECREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED,
        //CUSTOM CREATED
        WSCREATED,
        ENTERBACKGROUND,
        ENTERFORCEGROUND
    }

    /**
     * An activity that implements this can supply extra text for each lifecycle stage.
     */
    interface MoreInfo{
        fun moreActivityInfo(lifecycle: Lifecycle):String?
    }


}
