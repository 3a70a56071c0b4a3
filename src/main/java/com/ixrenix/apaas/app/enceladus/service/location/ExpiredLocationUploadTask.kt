// Upload of the location records not yet sent (config versions 8.5 to 9.1): one package to /api/teapi/gis/submitLocationPackage.
package com.ixrenix.apaas.app.enceladus.service.location

import android.content.Context
import com.google.gson.Gson
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.app.enceladus.service.location.record.PointsItem
import com.ixrenix.apaas.app.enceladus.service.location.record.SystemRecordFactory
import com.ixrenix.apaas.app.enceladus.service.location.record.UserLbsUploadInfo
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo

class ExpiredLocationUploadTask private constructor() {
    companion object {
        private val instance = ExpiredLocationUploadTask()
        @JvmStatic
        fun getInstance(): ExpiredLocationUploadTask? = instance
    }

    fun executeUploadTask(context: Context) {
        val records = SystemRecordFactory.getRecordImpl(SystemRecordFactory.RecordType.FORMAT_LBS_REC)
            .queryRecord() as List<LocationRecordBean>
        if (records.isEmpty()) return
        val info = UserLbsUploadInfo(UserInfo.accountInfo?.mbCode, mutableListOf(), records.map {
            PointsItem().apply {
                collecttime = it.recordTime; deviceinfo = it.device; battery = it.battery; type = "4001"
                lat = it.latitude; lng = it.longitude; address = it.address; reason = it.latlngexceptiontype
                event = ""; accuracy = it.mAccuracy; lbstype = it.latLngType; speed = it.speed
                bearing = it.bearing; altitude = it.altitude
            }
        }.toMutableList())
        BizTaskGroup().request(BizServiceTask::class) {
            val response = it.postBizURIRequest("/api/teapi/gis/submitLocationPackage", Gson().toJson(info)).getResponse()
            if (response != null && response.code == 200) PersistentLocRepository.setRecordsUploaded(records)
        }
    }
}
