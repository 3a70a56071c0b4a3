/*
 * Handles an alarm broadcast for the persistent-location task by taking one location fix and
 * storing the outcome as a record. onReceive runs its checks on an IO coroutine. A missing login,
 * a missing config or a passed end time cancels the task alarm, while a start time not yet reached
 * only skips this round. locOnce requests a single fix, stores the point through the LOC_REC
 * record implementation and regenerates the formatted user record. If the first attempt fails with
 * a coded error message, it retries once before any failure is recorded.
 */
package com.ixrenix.apaas.app.enceladus.service.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.ixrenix.apaas.app.enceladus.service.location.record.FormatLbsRecGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.AmpLocType
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.reachable.Reachable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class TaskPersistentLocReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // onReceive returns at once while this coroutine does the database and JSON work on the IO
        // dispatcher.
        GlobalScope.launch(Dispatchers.IO) {
            Log.d("TaskServiceReceiver", "task received")
            val accountInfo: AccountInfo
            try {
                accountInfo =
                    AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
            } catch (ex: UserInfoMissingException) {
                // With no stored login there is no user to track, so the task alarm is cancelled.
                LocationTaskAlarms.cancelPersistentLocTaskAlarm()
                return@launch
            }
            val configBean: LocationConfigBean =
                PersistentLocRepository.getUserConfig(accountInfo.mbCode)
                    ?: let {
                        LocationTaskAlarms.cancelPersistentLocTaskAlarm()
                        return@launch
                    }
            // Too early: nothing is recorded and the alarm is kept, so a later broadcast checks
            // again.
            if (!hasStart(configBean)) {
                return@launch;
            }
            if (isTimeUp(configBean)) {
                return@launch
            }
            // retry = true allows one more attempt if this first fix fails.
            locOnce(context, true)
        }
    }

    internal fun locOnce(context: Context, retry: Boolean = false) {
        val sysRecordImpl =
            SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.LOC_REC)
        val lbsOption = LbsOption().setScene("TaskPersistentLocReceiver")
        QuaroraLBSService.doLocation(
            context, lbsOption,
            object : OnLocationResultListener {
                override fun onLocationResult(locationInfo: LocationValue?) {
                    Log.d("TaskServiceReceiver", "locate success")

                    val record = PersistentLocPoint()
                    // A null fix is still stored as a point with default fields.
                    if (locationInfo != null) {
                        record.longitude = locationInfo.longitude
                        record.latitude = locationInfo.latitude
                        record.address = locationInfo.address
                        record.altitude = locationInfo.altitude
                        record.accuracy = locationInfo.accuracy
                        record.bearing = locationInfo.bearing
                        record.locTime = SafeParser.safeToLong(locationInfo.timestamp)
                        record.speed = locationInfo.speed
                        record.locType = AmpLocType.getType(locationInfo.locType).toString()
                    }
                    sysRecordImpl.addRecord(record)
                    generateUserRecord();
                }

                override fun onLbsFailedWithDetail(errCode: LocErrorDesc?, errDesc: String?) {
                    Log.d("TaskServiceReceiver", "locate failed")
                    try {
                        // The error text is split on spaces and its first token is taken as the
                        // code; for example, "4 timeout" gives ["4", "timeout"] and code "4".
                        val code = errDesc?.split(" ")?.get(0)
                        if (retry) {
                            // A failure on the first attempt is not stored. With two or more
                            // tokens, the code is handled and a second attempt runs with retry
                            // false, and a failure there is stored. A one-token message is
                            // dropped. A null errDesc makes !! throw, and the catch below only
                            // prints that exception.
                            if (errDesc?.split(" ")?.size!! > 1 && code != null) {
                                dealWithLocError(code, context)
                                locOnce(context, false)
                            }
                        } else {
                            // Second attempt failed, so a point carrying only the error text is
                            // stored.
                            val record = PersistentLocPoint()
                            record.exception = errDesc
                            sysRecordImpl.addRecord(record)
                            generateUserRecord();
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            }
        )
    }

    /**
     * True once the value derived from the current true time and startTime is earlier than now; it
     * changes no alarms.
     */
    private fun hasStart(configBean: LocationConfigBean): Boolean {
        val currentTime = TrueTimeService.getTime()
        val compareTime: Long = DateUtil.getCompareTime(currentTime, configBean.startTime)
        return compareTime < currentTime
    }

    /**
     * Past the end time, the alarm is cancelled here as a side effect before returning true.
     */
    private fun isTimeUp(configBean: LocationConfigBean): Boolean {
        val currentTime = TrueTimeService.getTime()
        val compareTime = DateUtil.getCompareTime(currentTime, configBean.endTime)

        if (compareTime < currentTime) {
            LocationTaskAlarms.cancelPersistentLocTaskAlarm()
            return true
        }
        return false
    }

    private fun resetAlarms(configBean: LocationConfigBean) {
        LocationTaskAlarms.cancelPersistentLocTaskAlarm()
        LocationTaskAlarms.restartMainTaskAlarm(configBean)
    }

    /**
     * Only code 4 can lead to a screen wake, and any other number does nothing. A non-numeric code
     * such as "abc" throws NumberFormatException, which is caught and printed.
     */
    internal fun dealWithLocError(code: String, context: Context) {
        try {
            if (code.toInt() == 4) {
                // wake the screen only when the device is idle and Wi-Fi is unavailable
                if (!DeviceUtil.isInteractive(context) && !Reachable.isWifiAvailable()) {
                    DeviceUtil.wakteUpScreen(context, "TaskServiceReceiver")
                }
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * The cast throws ClassCastException if the factory returns any type other than
     * FormatLbsRecGenerator for FORMAT_LBS_REC.
     */
    internal fun generateUserRecord() {
        val sysRecord =
            SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.FORMAT_LBS_REC) as FormatLbsRecGenerator
        sysRecord.generateUserRecord()
    }
}
