/*
 * Runs a continuous location session that asks for a fix about every three minutes and stores each
 * result or failure as a record for the logged-in user's persistent-location task. fire builds the
 * options and a listener kept in a field. Each callback hands off to a GlobalScope coroutine,
 * which reloads the user's config and checks it against the task's start and end times. It then
 * writes a PersistentLocPoint through the LOC_REC record implementation and regenerates the
 * formatted user record. The stored listener also identifies the session when it is stopped, so
 * fire must run before stop.
 */
package com.ixrenix.apaas.app.enceladus.service.location

import android.content.Context
import android.util.Log

import com.ixrenix.apaas.app.enceladus.service.location.record.FormatLbsRecGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.ISystemRecord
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

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class TaskPersistentLbsReceiver2 {
    /**
     * Raw point store, fetched once per instance and shared by the success and failure paths.
     */
    private val locLogMgr: SystemRecordFactory.IRecord<ISystemRecord>
    /**
     * Assigned only in fire, so calling stop before fire throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnLocationResultListener;

    init {
        this.locLogMgr =
            SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.LOC_REC)
    }

    fun fire(context: Context) {
        // 1000 * 60 * 3 = 180000 ms, so in consecutive mode fixes are requested about every three
        // minutes until stopped.
        val option = LbsOption().setLbsInterval(1000 * 60 * 3).setConsecutiveMode(true)
            .setScene("TaskPersistentLbsReceiver")
        listener = object : OnLocationResultListener {
            override fun onLocationStart() {
            }

            override fun onLocationScan(isSuccess: Boolean) {
            }

            override fun onLocationResult(locationInfo: LocationValue?) {
                Log.d("TaskServiceReceiver2", "locate success")
                dealWithLbsResult(locationInfo)
            }

            override fun onLbsFailedWithDetail(errorCode: LocErrorDesc?, errDesc: String?) {
                Log.d("TaskServiceReceiver2", "locate failed")
                dealWithLbsError(errDesc)
            }
        }
        QuaroraLBSService.doLocation(context.applicationContext, option, listener)
    }

    private fun dealWithLbsResult(locationInfo: LocationValue?) {
        Log.d("TaskServiceReceiver2", "deal with lbs result")
        // Each callback gets its own coroutine on the default dispatcher, so records from close
        // callbacks are not guaranteed to be stored in callback order.
        GlobalScope.launch {
            val configBean = checkUserConfigAvaiable()
            // With no stored login or no config for the user, the task no longer applies, so the
            // whole session is ended.
            if (configBean == null) {
                QuaroraLBSService.stopInsByOnLocationResultListener(listener)
                return@launch
            }
            // Before the start time this fix is dropped, but the session keeps running and later
            // fixes are checked again.
            if (!hasStart(configBean)) {
                return@launch
            }
            // Past the end time the session is ended and this fix is not stored.
            if (isTimeUp(configBean)) {
                QuaroraLBSService.stopInsByOnLocationResultListener(listener)
                return@launch
            }
            val locPoint = PersistentLocPoint()
            // A null fix still yields a stored point with default fields, so every success
            // callback that passes the checks adds one record.
            if (locationInfo != null) {
                locPoint.longitude = locationInfo.longitude
                locPoint.latitude = locationInfo.latitude
                locPoint.address = locationInfo.address
                locPoint.altitude = locationInfo.altitude
                locPoint.accuracy = locationInfo.accuracy
                locPoint.bearing = locationInfo.bearing
                locPoint.locTime = SafeParser.safeToLong(locationInfo.timestamp)
                locPoint.speed = locationInfo.speed
                locPoint.locType = AmpLocType.getType(locationInfo.locType).toString()
            }
            locLogMgr.addRecord(locPoint)
            generateUserRecord()
        }
    }

    /**
     * Runs the same checks as dealWithLbsResult, but stores a point whose only content is the
     * error text, which may be null.
     */
    private fun dealWithLbsError(errDesc: String?) {
        GlobalScope.launch {
            val configBean = checkUserConfigAvaiable()
            if (configBean == null) {
                QuaroraLBSService.stopInsByOnLocationResultListener(listener)
                return@launch
            }
            if (!hasStart(configBean)) {
                return@launch
            }
            if (isTimeUp(configBean)) {
                QuaroraLBSService.stopInsByOnLocationResultListener(listener)
                return@launch
            }
            val locPoint = PersistentLocPoint()
            locPoint.exception = errDesc
            locLogMgr.addRecord(locPoint)
            generateUserRecord()
        }
    }

    /**
     * Reads the last login's account JSON and looks up the config by its mbCode. It returns null
     * when user info is missing or no config exists. Only UserInfoMissingException is caught, so a
     * JSONException from malformed account text propagates out of the calling coroutine.
     */
    private fun checkUserConfigAvaiable(): LocationConfigBean? {
        try {
            val accountInfo =
                AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
            val configBean: LocationConfigBean =
                PersistentLocRepository.getUserConfig(accountInfo.mbCode) ?: return null
            return configBean

        } catch (ex: UserInfoMissingException) {
            return null
        }
    }

    private fun generateUserRecord() {
        val sysRecord =
            SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.FORMAT_LBS_REC) as FormatLbsRecGenerator
        sysRecord.generateUserRecord()
    }

    private fun dealWithLocError(code: String, context: Context) {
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
     * The task counts as over when the value DateUtil.getCompareTime derives from the current true
     * time and endTime is earlier than now; in that case the session is also stopped here as a
     * side effect.
     */
    private fun isTimeUp(configBean: LocationConfigBean): Boolean {
        val currentTime = TrueTimeService.getTime()
        val compareTime = DateUtil.getCompareTime(currentTime, configBean.endTime)

        if (compareTime < currentTime) {
            stop()
            return true
        }
        return false
    }

    fun stop() {
        QuaroraLBSService.stopInsByOnLocationResultListener(listener)
    }

    /**
     * Same comparison as isTimeUp, but against startTime and with no side effect: it returns true
     * once that derived time is earlier than now.
     */
    private fun hasStart(configBean: LocationConfigBean): Boolean {
        val currentTime = TrueTimeService.getTime()
        val compareTime: Long = DateUtil.getCompareTime(currentTime, configBean.startTime)
        return compareTime < currentTime
    }

}
