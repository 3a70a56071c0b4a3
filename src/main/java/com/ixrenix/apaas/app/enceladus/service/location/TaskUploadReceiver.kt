package com.ixrenix.apaas.app.enceladus.service.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.ixrenix.apaas.app.enceladus.service.location.record.ISystemRecord
import com.ixrenix.apaas.app.enceladus.service.location.record.LbsUploadData
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.PointsItem
import com.ixrenix.apaas.app.enceladus.service.location.record.StatusItem
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.app.enceladus.service.location.record.UserLbsUploadInfo
import com.ixrenix.apaas.engine.service.EngineTaskManager
import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord
import com.ixrenix.apaas.engine.service.sdb.LifeState
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.StringUtil
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Packs the member's lifecycle states and stored location points into one package, stores it, then
 * posts it. Each run is started by a broadcast.
 */
class TaskUploadReceiver : BroadcastReceiver() {
    /**
     * Config versions from this value up to NEW_LBS_VERSION use ExpiredLocationUploadTask.
     * Versions below it upload nothing, but the end-time check still runs.
     */
    private val DETECT_VERSION = 8.5f
    private val NEW_LBS_VERSION = 9.1f

    /**
     * Means no package row was stored, so there is nothing to post.
     */
    private val INVALID_ID = -1L
    private val userLocMgr: SystemRecordFactory.IRecord<ISystemRecord> =
            SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.FORMAT_LBS_REC)

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TaskServiceReceiver", "begin upload loc records")

        // Without a stored login there is no member to upload for. The alarm is left as it is.
        val accountInfo: AccountInfo = try {
            AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr()))
        } catch (e: UserInfoMissingException) {
            return
        }

        val config: LocationConfigBean? = PersistentLocRepository.getUserConfig(accountInfo.mbCode)
        // No config for this member means the alarm has nothing to serve, so it is cancelled to
        // stop further broadcasts.
        if (config == null) {
            LocationTaskAlarms.cancelPersistentLocTaskAlarm()
            return
        }

        // Before the configured start time nothing is uploaded and the end-time check is also
        // skipped.
        if (!hasStart(config)) {
            return
        }

        // Database and network work runs off the main thread, so onReceive returns at once. The
        // login is read again here, and if it is now missing the alarm is cancelled.
        GlobalScope.launch(Dispatchers.IO) {
            val accountInfo: AccountInfo = try {
                AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr()))
            } catch (e: UserInfoMissingException) {
                LocationTaskAlarms.cancelPersistentLocTaskAlarm()
                return@launch
            }

            val bean: LocationConfigBean? = LocationConfigGenerator.getLocationConfig(accountInfo.mbCode)
            var version = 0f
            if (bean != null && StringUtil.isNotBlank(bean.version)) {
                version = bean.version.toFloat()
            }

            if (version >= NEW_LBS_VERSION) {
                val data: UploadData = generateUploadInfo(accountInfo, config)
                if (data.uploadDataId != INVALID_ID && BizContext.isLogined) {
                    uploadUserData3(data)
                }
            } else if (version >= DETECT_VERSION) {
                val task: ExpiredLocationUploadTask? = ExpiredLocationUploadTask.getInstance()
                if (task != null) {
                    task.executeUploadTask(context)
                }
            }

            // This runs after the upload so that a run past the end time still sends its last
            // package before the upload alarm is cancelled. The result is not used.
            isTimeUp(config)
        }

    }

    private fun hasStart(config: LocationConfigBean): Boolean {
        val millis = TrueTimeService.getTime()
        return DateUtil.getCompareTime(millis, config.startTime) < millis
    }

    /**
     * Cancels only the upload alarm once the current true time is past the end time converted by
     * DateUtil.getCompareTime.
     */
    private fun isTimeUp(config: LocationConfigBean): Boolean {
        val millis = TrueTimeService.getTime()
        if (DateUtil.getCompareTime(millis, config.endTime) < millis) {
            LocationTaskAlarms.cancelUploadTaskAlarm()
            return true
        }
        return false
    }

    /**
     * Records are marked only on HTTP 200. Any other code or an exception leaves the package and
     * its records pending for a later run.
     */
    private fun uploadUserData3(uploadData: UploadData) {
        try {
            val data = PersistentLocRepository.getDataForUpload(uploadData.uploadDataId)

            BizTaskGroup().request(BizServiceTask::class) {
                val response: okhttp3.Response? =
                        it.postBizURIRequest(
                            "/api/teapi/gis/submitLocationPackage", data.content
                        ).getResponse()

                // The package row is marked sent first, then every fetched lifecycle record, then
                // the location records.
                if (response != null && response.code == 200) {
                    data.status = true
                    PersistentLocRepository.updateUploadDataStatus(data)
                    // 标记被读取的对应生命周期已完成
                    EngineTaskManager.setServiceLifecycleRecReaded(uploadData!!.statusRec)
                    // 标记对应的lbs记录已完成上传
                    PersistentLocRepository.setRecordsUploaded(uploadData!!.lbsRec)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marking happens only inside the toResult success block, in the same order as
     * uploadUserData3.
     */
    private fun uploadUserData2(uploadData: UploadData) {
        try {
            val data = PersistentLocRepository.getDataForUpload(uploadData.uploadDataId)

            BizHttpRequest.postBizURIRequest(
                "/api/teapi/gis/submitLocationPackage",
                data.content
            ).waitForResponse().toResult {

                data.status = true
                PersistentLocRepository.updateUploadDataStatus(data)
                // 标记被读取的对应生命周期已完成
                EngineTaskManager.setServiceLifecycleRecReaded(uploadData!!.statusRec)
                // 标记对应的lbs记录已完成上传
                PersistentLocRepository.setRecordsUploaded(uploadData!!.lbsRec)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts every pending package for the member. A failed post does not stop the rest, and all
     * statuses are saved together after the loop.
     */
    @Deprecated(message = "for test")
    private fun uploadUserData(account: AccountInfo) {

        val dataList: List<LbsUploadData> =
                PersistentLocRepository.getDataForUpload(account.mbCode)

        for (data in dataList) {
            try {

                BizHttpRequest.postBizURIRequest(
                    "/api/teapi/gis/submitLocationPackage",
                    data.content
                ).waitForResponse().toResult {
                    data.status = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        PersistentLocRepository.updateUploadDataStatus(dataList)

    }

    /**
     * Lifecycle records are included only when their time lies within start..end inclusive and
     * their state is one of the five listed. Location records are not filtered by time.
     */
    @Throws(JSONException::class)
    private fun generateUploadInfo(
            info: AccountInfo,
            config: LocationConfigBean
    ): UploadData {
        val last = UserLbsUploadInfo()
        last.memberid = info.mbCode
        last.status = ArrayList<StatusItem>()
        last.points = ArrayList<PointsItem>()

        val mbCode: String = info.mbCode
        val statusRecList = EngineTaskManager.getServiceLifecycleRecord(mbCode)
        for (record: EngineServiceLifeRecord in statusRecList) {
            if (DateUtil.getCompareTime(
                    record.time,
                    config.startTime
                ) <= record.time && record.time <= DateUtil.getCompareTime(
                    record.time,
                    config.endTime
                )
            ) {
                if (record.state == LifeState.LOGIN.code
                    || record.state == LifeState.LOGOUT.code
                    || record.state == LifeState.FINISH.code
                    || record.state == LifeState.INTO_BG.code
                    || record.state == LifeState.INTO_FG.code
                ) {
                    val item = StatusItem()
                    item.appstatus = record.state
                    item.battery = record.battery
                    item.collecttime = record.time.toString()
                    item.deviceinfo = record.device
                    last.status!!.add(item)
                }
            }
        }

        val lbsRecList: MutableList<LocationRecordBean> =
                userLocMgr.queryRecord() as MutableList<LocationRecordBean>
        for (bean in lbsRecList) {
            val item = PointsItem()
            item.collecttime = bean.recordTime
            item.deviceinfo = bean.device
            item.battery = bean.battery
            item.type = "4001"
            item.lat = bean.latitude
            item.lng = bean.longitude
            item.address = bean.address
            item.reason = bean.latlngexceptiontype
            item.event = ""
            item.accuracy = bean.mAccuracy
            item.lbstype = bean.latLngType
            item.speed = bean.speed
            item.bearing = bean.bearing
            item.altitude = bean.altitude
            last.points!!.add(item)
        }

        val data = LbsUploadData()
        var id = INVALID_ID
        // A row is stored only when there are location points. Status items alone leave id at
        // INVALID_ID, so nothing is posted.
        if (lbsRecList.size > 0 || lbsRecList.size > 0) {
            data.mbcode = info.mbCode
            data.generateTime = TrueTimeService.getTime()
            data.content = Gson().toJson(last)
            id = PersistentLocRepository.addUploadData(data)
        }

        // statusRec holds every fetched lifecycle record, not only the included ones, so all of
        // them are marked read after a successful upload.
        return UploadData(
            uploadDataId = id,
            statusRec = statusRecList,
            lbsRec = lbsRecList
        )
    }

    private class UploadData constructor(
        val uploadDataId: Long,
        val statusRec: List<EngineServiceLifeRecord>,
        val lbsRec: List<LocationRecordBean>
    ) {
    }
}
