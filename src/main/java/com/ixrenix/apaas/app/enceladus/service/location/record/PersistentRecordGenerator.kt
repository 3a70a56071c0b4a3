/*
 * Completes a location point before storing it: it fills in the time and user from the last login,
 * then passes it to PersistentLocRepository. Query returns an empty list and delete does nothing.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class PersistentRecordGenerator: SystemRecordFactory.IRecord<PersistentLocPoint>{
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)

    override fun addRecord(record: PersistentLocPoint) {
        // If no login info is stored, the point is dropped silently and never saved.
        val accountInfo = try {
            AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        }catch (e: UserInfoMissingException){
            return
        }


        // A negative locTime means no time was set, so the current time from TrueTimeService is
        // used instead.
        if(record.locTime < 0L){
            record.locTime = TrueTimeService.getTime()
        }
        // Gives text such as "2024-01-05 08:30:00".
        record.locTimeInFormat = dateFormat.format(record.locTime)
        record.userId = accountInfo.mbCode


        PersistentLocRepository.addLocPoint(record)
    }

    override fun queryRecord(): List<PersistentLocPoint> = arrayListOf()

    override fun deleteRecord(record: PersistentLocPoint) {
    }
}
