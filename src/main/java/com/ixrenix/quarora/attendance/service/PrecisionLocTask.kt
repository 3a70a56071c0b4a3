/*
 * Asks for continuous location fixes once a minute and stops as soon as one result arrives or
 * after more than two failures. A new start first stops the listener from the previous start, so
 * only the newest request stays active for this task.
 */
package com.ixrenix.quarora.attendance.service

import android.content.Context
import android.content.Intent
import android.util.Log

import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

class PrecisionLocTask : IEngineServiceTask {

    private var listener: OnLocationResultListener? = null
    private val FAILED_TIMES = 2
    override fun onStartCommand(context: Context, data: Intent?) {
        Log.d("PrecisionLocTask", "task has started")
        // Local to each start, so a restart counts failures from zero. The third failure makes it
        // 3, which is greater than FAILED_TIMES (2), and that stops the task.
        var initCounter = 0
        val option = LbsOption()
            .setConsecutiveMode(true)
            .setLbsInterval(1000 * 60)
            .setScene("PrecisionLocTask")
        // Stops the listener from an earlier start before it is replaced.
        listener?.let { QuaroraLBSService.stopInsByOnLocationResultListener(it) }
        listener = object : OnLocationResultListener {
            override fun onLocationResult(location: LocationValue?) {
                // The first result, even a null one, ends the task.
                onDestoryTask(context)
            }

            override fun onLbsFailedWithDetail(detail: LocErrorDesc?, message: String?) {
                initCounter++
                if (initCounter > FAILED_TIMES) {
                    onDestoryTask(context)
                }
            }

        }
        QuaroraLBSService.doLocation(context, option, listener!!)
    }

    override fun onDestoryTask(context: Context) {
        Log.d("PrecisionLocTask", "task has finished")
        listener?.let {
            QuaroraLBSService.stopInsByOnLocationResultListener(it)
        }
    }
}
