/*
 * Turns stored location points into per-period location records for the last logged-in user.
 * generateUserRecord runs on a GlobalScope coroutine and reads the user's stored config. It then
 * finds the records already written for the current date span. From the recordTime of the last of
 * them, it steps forward by the configured period and writes one record per elapsed step, until a
 * step would pass the current TrueTime or finds no points. queryRecord returns that user's records
 * not yet marked uploaded, and all reads and writes go through PersistentLocRepository.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import android.util.Log

import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.StringUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class FormatLbsRecGenerator : SystemRecordFactory.IRecord<LocationRecordBean> {
    override fun queryRecord(): List<LocationRecordBean> {
        // Reads the account from the last login's stored JSON; a missing login yields an empty
        // list instead of an exception.
        val user = try {
            AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        } catch (e: UserInfoMissingException) {
            return mutableListOf()
        }
        return PersistentLocRepository.getLocRecordForExpiredTask(user.mbCode)
    }

    override fun addRecord(record: LocationRecordBean) {

    }

    override fun deleteRecord(record: LocationRecordBean) {

    }

    /**
     * Shared formatter for recordTimeInFormat, using a fixed 24-hour pattern.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)

    fun generateUserRecord() {
        GlobalScope.launch {
            val user = try {
                AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
            } catch (e: UserInfoMissingException) {
                return@launch
            }

            // Without a stored config for the user nothing is generated; that config is written by
            // LocationConfigGenerator.needPersistentLocation.
            val locConfig = LocationConfigGenerator.getLocationConfig(user.mbCode)
                    ?: return@launch

            // Period in minutes: " 5 " parses to 5, while a null, blank or non-numeric value falls
            // back to 3.
            val period = locConfig.period?.trim()?.toIntOrNull() ?: 3

            // Current time from TrueTimeService, in milliseconds, used for every comparison below.
            val now = TrueTimeService.getTime()


            val (startTime, endTime) = DateUtil.getCurrentDateDuration(Date(now))
            //如果一条数据都没有，表示这个日期段还没生成数据
            val userLocRecordNeedUpload = PersistentLocRepository.getLocRecordByDate(user.mbCode, startTime.time, endTime.time)


            if (userLocRecordNeedUpload.isNotEmpty()) {
                //表明最近的记录是这个
                var end = userLocRecordNeedUpload.last().recordTime.toLong()

                // one record per elapsed period, up to the current time
                while (true) {
                    val start = end
                    // Each window is period minutes long: with period 3 and a last record at t,
                    // the windows are t to t+180000, then t+180000 to t+360000, and so on.
                    end = start + period * 60_000
                    // A window that would end after now is not complete yet, so the loop stops
                    // without writing it.
                    if (end > now) {
                        break
                    }
                    // Points come newest first, so the scan below picks the latest point with a
                    // blank exception, and locList[0] is the latest point overall as the fallback.
                    val locList = PersistentLocRepository.getLocPointsByDateDesc(user.mbCode, start, end)
                    if (locList.isNotEmpty()) {
                        var hasAdd = false
                        for (point in locList) {
                            if (StringUtil.isBlank(point.exception)) {
                                hasAdd = true
                                // The record is stamped with the window end, which also becomes
                                // the start of the next window.
                                addNewUserLocRecord(user, point, end.toString())
                                break
                            }
                        }
                        if (!hasAdd) {
                            addNewUserLocRecord(user, locList[0], end.toString())
                        }
                    } else {
                        // A window with no points ends the walk: one record is written from the
                        // date span's points and stamped with now instead of a window end.
                        addNewPeriodLocRecord(user, Pair(startTime, endTime), now)
                        break
                    }
                }
            } else {
                //直接获取最后一条记录插入数据库即可
                addNewPeriodLocRecord(user, Pair(startTime, endTime), now)
            }

        }
    }

    /**
     * Writes a record from the last point of those returned for the span; an empty span makes
     * last() throw, the catch logs it, and no record is written.
     */
    private fun addNewPeriodLocRecord(user: AccountInfo, duration: Pair<Date, Date>, time: Long) {
        try {
            val (startTime, endTime) = duration
            val locList = PersistentLocRepository.getLocPointsByDate(user.mbCode, startTime.time, endTime.time)
            addNewUserLocRecord(user, locList.last(), time.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies one point into a new LocationRecordBean with a fresh bizId, the given time string,
     * device and battery details and the user's mbCode, then inserts or replaces it. The time
     * string must parse as a Long, since it is also formatted into recordTimeInFormat.
     */
    private fun addNewUserLocRecord(user: AccountInfo, point: PersistentLocPoint, time: String) {
        Log.d("TaskServiceReceiver", "adding user loc record")
        val record = LocationRecordBean()
        record.bizId = ServiceID.getLongID()
        record.longitude = point.longitude.toString()
        record.latitude = point.latitude.toString()
        record.altitude = point.altitude.toString()
        record.latLngType = point.locType
        record.mAccuracy = point.accuracy.toString()
        record.address = point.address
        record.speed = point.speed.toString()
        //表示进入到这个记录段的当前时间
        record.recordTime = time
        //记录全格式时间
        record.recordTimeInFormat = dateFormat.format(time.toLong())
        //增加device,electricity,version 这三个字段
        val deviceInfo = DeviceUtil.getDeviceInfo()
        val sysVersion = DeviceUtil.getSysVersion()
        val clientVersion = DeviceUtil.getClientVersion()
        // Joins the client version pieces in order with no separator.
        val version = clientVersion.reduce { acc, s -> acc + s }
        record.device = "Android $deviceInfo $sysVersion, $version"
        // The battery level is stored as text with a percent sign, so 80 becomes "80%".
        record.battery = DeviceUtil.getBatteryLevel(ApplicationContext.getContext()).toString() + "%"
        if (StringUtil.isNotBlank(point.exception)) {
            // Only a non-blank exception is copied, with spaces turned into underscores, so "no
            // signal" becomes "no_signal".
            record.latlngexceptiontype = point.exception.replace(" ", "_")
        }
        record.mbcode = user.mbCode
        PersistentLocRepository.addUserLocRecord(record)
    }
}
