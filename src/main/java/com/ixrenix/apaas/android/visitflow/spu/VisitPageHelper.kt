/*
 * Passes parameters and a result listener to a started activity through shared static fields,
 * since the Intent carries no extras. start stores both before launching, and
 * removeListenerAndCleanParams drops them.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.android.visitflow.model.VisitPurposeModel

object VisitPageHelper {

    var paramsMap: MutableMap<String,Any> = mutableMapOf()

    var linkToActivityListener: LinkToActivityListener? = null

    interface LinkToActivityListener{
        fun onResuletListener(visitPurposeModel: MutableList<VisitPurposeModel>)
        fun onReturnPageListener(returnPage: Boolean)
    }

    fun start(
        activity: Activity,
        clazz: Class<*>,
        paramsMap: MutableMap<String,Any>,
        linkToActivityListener: LinkToActivityListener
    ){
        this.linkToActivityListener = linkToActivityListener
        this.paramsMap = mutableMapOf()
        this.paramsMap = paramsMap
        activity.startActivity(Intent(activity,clazz))
    }

    fun removeListenerAndCleanParams(){
        linkToActivityListener = null
        // clear empties the same map object the caller passed to start, not a copy.
        this.paramsMap.clear()
    }




}
