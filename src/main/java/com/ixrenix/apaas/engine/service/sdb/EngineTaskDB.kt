/*
 * Keeps a single greenDAO session over the engineServiceDB.db file and uses it for two tables: a
 * queue of SubTaskBean tasks and a log of EngineServiceLifeRecord state changes. The session is
 * opened when the object is first touched, and every method goes through it. Most lifecycle
 * writers build a record from the last stored login, the current TrueTimeService time and device
 * details, then stamp one LifeState code on it. Readers fetch unread records after a given time
 * and mark them read, and delExpiredTimeRecs trims old records.
 */
package com.ixrenix.apaas.engine.service.sdb

import android.util.Log
import com.ixrenix.apaas.engine.db.DaoMaster
import com.ixrenix.apaas.engine.db.DaoSession
import com.ixrenix.apaas.engine.db.EngineServiceLifeRecordDao
import com.ixrenix.apaas.engine.db.SubTaskBeanDao
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.DeviceUtil
import org.greenrobot.greendao.database.Database
import org.json.JSONObject

object EngineTaskDB {

    /**
     * Assigned inside openDB, which runs while dbTask is initialised, so it is set before any
     * method can reach close().
     */
    private lateinit var dbHelper:DaoMaster.OpenHelper
    /**
     * Built at object initialisation; all reads and writes share this one session and its entity
     * cache.
     */
    private val dbTask: DaoSession = openDB()

    private fun initDB(): DaoMaster.OpenHelper {
        // DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
        // when the schema version goes up, so stored tasks and records do not survive an upgrade.
        return DaoMaster.DevOpenHelper(ApplicationContext.context, "engineServiceDB.db")
    }

    fun openDB(): DaoSession {
        dbHelper = initDB()
        val db: Database = dbHelper.writableDb //获取数据库
        val daoMaster = DaoMaster(db)
        return daoMaster.newSession()
    }
    //数据库增删查改
    fun getTasks(): MutableList<SubTaskBean> {
        // No ordering is set, so rows come back in whatever order the database returns them.
        return dbTask.subTaskBeanDao.queryBuilder().list()
    }

    //增加任务
    fun addTask(task: SubTaskBean) {
        dbTask.subTaskBeanDao.insert(task)
    }

    //删除表中相同类的任务，然后插入，只保留一条
    fun addSingletonTask(task: SubTaskBean) {
        dbTask.run {
            val db = subTaskBeanDao.database
            db.beginTransaction()
            try {
                // The delete and the insert share one transaction: if either throws,
                // endTransaction runs without the success mark, the delete is rolled back and the
                // old rows of that task class stay.
                subTaskBeanDao.queryBuilder()
                    .where(SubTaskBeanDao.Properties.TaskClass.eq(task.taskClass))
                    .buildDelete().executeDeleteWithoutDetachingEntities()

                subTaskBeanDao.insert(task)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                throw e
            } finally {
                db.endTransaction()
            }
        }
    }


    //移除全部
    fun deleteAll() {
        dbTask.subTaskBeanDao.deleteAll()
    }

    //关闭数据库
    fun close() {
        // The session's entity cache is cleared before the helper closes the underlying database.
        dbTask.clear()
        dbHelper.close()
    }


    fun addServiceStartRecord() {
        // initLifeStateRec returns null when no login info is stored, and then nothing is written;
        // the five methods below follow the same pattern and differ only in the LifeState code.
        initLifeStateRec()?.let {
            it.state = LifeState.LOGIN.code
            dbTask.engineServiceLifeRecordDao.insertOrReplace(it)
        }
    }

    fun addAppLogoutRecord() {
        initLifeStateRec()?.let {
            it.state = LifeState.LOGOUT.code
            dbTask.engineServiceLifeRecordDao.insertOrReplace(it)
        }
    }


    fun addGuardianServiceStartRecord() {
        initLifeStateRec()?.let {
            it.state = LifeState.START_GUARDIAN.code
            dbTask.engineServiceLifeRecordDao.insertOrReplace(it)
        }
    }

    fun addServiceCrashRecord() {
        initLifeStateRec()?.let {
            it.state = LifeState.APP_CRASH.code
            dbTask.engineServiceLifeRecordDao.insertOrReplace(it)
        }
    }

    fun addIntoForegroundRecord() {
        initLifeStateRec()?.let {
            it.state = LifeState.INTO_FG.code
            dbTask.engineServiceLifeRecordDao.insertOrReplace(it)
        }
    }

    fun addIntoBackgroundRecord() {
        initLifeStateRec()?.let {
            it.state = LifeState.INTO_BG.code
            dbTask.engineServiceLifeRecordDao.insertOrReplace(it)
        }
    }

    /**
     * Unlike the writers above, this needs no stored login: the caller supplies mbCode, and device
     * and battery are not filled in.
     */
    fun addServiceShutdownRecord(mbCode:String) {
        Log.d("test_binder", "begin to record state")
        val engineServiceLifeRecord = EngineServiceLifeRecord()
        engineServiceLifeRecord.mbcode = mbCode
        engineServiceLifeRecord.time = TrueTimeService.getTime()
        engineServiceLifeRecord.state = LifeState.FINISH.code
        val value = dbTask.engineServiceLifeRecordDao.insertOrReplace(engineServiceLifeRecord)
        Log.d("test_binder", "${engineServiceLifeRecord.state} " +
                "time ${engineServiceLifeRecord.time}" +
                "return val: $value")
    }

    /**
     * Same as the overload above, but it uses the time the caller passes instead of
     * TrueTimeService.getTime().
     */
    fun addServiceShutdownRecord(mbCode:String, time:Long) {
        Log.d("test_binder", "begin to record state")
        val engineServiceLifeRecord = EngineServiceLifeRecord()
        engineServiceLifeRecord.mbcode = mbCode
        engineServiceLifeRecord.time = time
        engineServiceLifeRecord.state = LifeState.FINISH.code
        val value = dbTask.engineServiceLifeRecordDao.insertOrReplace(engineServiceLifeRecord)
        Log.d("test_binder", "${engineServiceLifeRecord.state} " +
                "time ${engineServiceLifeRecord.time}" +
                "return val: $value")
    }

    fun getServiceStateRecord(mbCode: String, targetTime:Long):MutableList<EngineServiceLifeRecord> {
        // The three conditions are ANDed: rows of this mbCode, with a time strictly after
        // targetTime and mark still 0. With targetTime 1000, a record at 1000 is excluded and an
        // unread one at 1001 is returned.
        return dbTask.engineServiceLifeRecordDao.queryBuilder()
            .where(
                EngineServiceLifeRecordDao.Properties.Mbcode.eq(mbCode),
                EngineServiceLifeRecordDao.Properties.Time.gt(targetTime),
                EngineServiceLifeRecordDao.Properties.Mark.eq(0)
            ).list()
    }

    /**
     * Sets mark to 1 on the given objects and writes them back in one transaction, so a later
     * getServiceStateRecord no longer returns them.
     */
    fun setStateRecordReaded(list:List<EngineServiceLifeRecord>) {
        list.forEach {
            it.mark = 1
        }
        dbTask.engineServiceLifeRecordDao.updateInTx(list)
    }


    fun delExpiredTimeRecs() {
        dbTask.run {
            val db = database
            db.beginTransaction()
            try {
                // The cut-off comes from DateUtil.getDaysAgoTime with the current TrueTimeService
                // time and 7; records whose time is strictly below it are deleted.
                val delDateTime = DateUtil.getDaysAgoTime(TrueTimeService.getTime(), 7)
                Log.d("DelTask", "$delDateTime")
                engineServiceLifeRecordDao.queryBuilder()
                    .where(EngineServiceLifeRecordDao.Properties.Time.lt(delDateTime))
                    .buildDelete().executeDeleteWithoutDetachingEntities()

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.endTransaction()
            }
        }
    }

    private fun initLifeStateRec(): EngineServiceLifeRecord? {
        // Only UserInfoMissingException is turned into a null result; any other exception from
        // loading the login or parsing the account JSON propagates to the caller.
        val accountInfo = try {
            val loginInfo = UserInfoDB.getLastLoginInfo()
            val accountInfoStr = loginInfo.accountInfoStr
            AccountInfo.fromJSON(JSONObject(accountInfoStr))
        } catch (e: UserInfoMissingException) {
            return null
        }

        val record = EngineServiceLifeRecord()
        record.mbcode = accountInfo.mbCode
        record.time = TrueTimeService.getTime()
        val deviceName = DeviceUtil.getDeviceInfo()
        val sysVersion = DeviceUtil.getSysVersion()
        // The version parts are concatenated with no separator; reduce throws on an empty
        // collection.
        val clientVersion = DeviceUtil.getClientVersion().reduce { acc, s -> "$acc$s" }
        // For example, device X, system 13 and client 1.0.5 give "Android X 13, 1.0.5".
        record.device = "Android $deviceName $sysVersion, $clientVersion"
        val batteryLevel = DeviceUtil.getBatteryLevel(ApplicationContext.context)
        // A level of 85 is stored as "85%".
        record.battery = "${batteryLevel}%"
        return record
    }

}
