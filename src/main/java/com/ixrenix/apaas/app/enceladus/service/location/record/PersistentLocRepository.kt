/*
 * Single access point to the greenDAO database persistentServiceRecord.db, which holds location
 * configs, raw location points, per-period location records and upload data. One DaoSession is
 * opened when the object is first used, and every method shares it. Records carry a hasUpload flag
 * of "0" or "1". The upload queries select "0" rows ordered by recordTime, and delExpiredTimeRecs
 * prunes old points and records together.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import android.util.Log

import com.ixrenix.apaas.app.enceladus.dao.DaoMaster
import com.ixrenix.apaas.app.enceladus.dao.DaoSession
import com.ixrenix.apaas.app.enceladus.dao.LbsUploadDataDao
import com.ixrenix.apaas.app.enceladus.dao.LocationConfigBeanDao
import com.ixrenix.apaas.app.enceladus.dao.LocationRecordBeanDao
import com.ixrenix.apaas.app.enceladus.dao.PersistentLocPointDao
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil

object PersistentLocRepository {

    /**
     * Created on first access to the object; every DAO call below goes through this one session.
     */
    private val dbTask = openDB()

    private fun openDB(): DaoSession {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored data does not survive a schema upgrade.
        val openHelper = DaoMaster.DevOpenHelper(
                ApplicationContext.getContext(), "persistentServiceRecord.db")
        val daoMaster = DaoMaster(openHelper.writableDb)
        return daoMaster.newSession()
    }

    fun addUserConfig(config: LocationConfigBean) {
        dbTask.locationConfigBeanDao.insertOrReplace(config)
    }

    fun delUserConfig(mbcode: String) {
        dbTask.locationConfigBeanDao.queryBuilder()
                .where(LocationConfigBeanDao.Properties.UserId.eq(mbcode))
                .buildDelete().executeDeleteWithoutDetachingEntities()
        // The bulk delete bypasses the session's entity cache, and clearing that cache keeps later
        // queries from returning the deleted configs from memory.
        dbTask.clear()
    }

    fun getUserConfig(mbcode: String): LocationConfigBean? {
        var locationConfig: LocationConfigBean? = null
        try {
            // Takes the newest config by generateTime; when there is none, uniqueOrThrow throws
            // and the method returns null.
            locationConfig = dbTask.locationConfigBeanDao.queryBuilder()
                    .where(LocationConfigBeanDao.Properties.UserId.eq(mbcode))
                    .orderDesc(LocationConfigBeanDao.Properties.GenerateTime)
                    .limit(1).uniqueOrThrow()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return locationConfig
    }

    fun getLocRecordForUpload(mbcode: String?): MutableList<LocationRecordBean> {
        var records: MutableList<LocationRecordBean> = mutableListOf()
        // A null or empty mbcode returns an empty list without touching the database.
        if (null == mbcode || "" == mbcode) {
            return records
        }

        val db = dbTask.locationRecordBeanDao.database
        db.beginTransaction()
        try {
            // Selection and marking run in one transaction, so the returned records are flagged
            // "1" and a second call will not return them again. On failure the transaction rolls
            // back, but the list fetched so far is still returned.
            records = dbTask.locationRecordBeanDao.queryBuilder()
                    .where(LocationRecordBeanDao.Properties.Mbcode.eq(mbcode),
                            LocationRecordBeanDao.Properties.HasUpload.eq("0"))
                    .orderAsc(LocationRecordBeanDao.Properties.RecordTime)
                    .list()

            for (record in records) {
                record.hasUpload = "1"
            }
            dbTask.locationRecordBeanDao.updateInTx(records)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }


        return records
    }

    fun getLocRecordByDate(mbcode: String?, begin: Long, end: Long): List<LocationRecordBean> {
        // Both where clauses apply together, and between includes both begin and end.
        return if (null == mbcode || "" == mbcode) {
            mutableListOf()
        } else dbTask.locationRecordBeanDao.queryBuilder()
                .where(LocationRecordBeanDao.Properties.Mbcode.eq(mbcode))
                .where(LocationRecordBeanDao.Properties.RecordTime.between(begin, end))
                .build().list()
    }


    /**
     * Same selection as getLocRecordForUpload but read-only, so the records stay "0" and are
     * returned again on the next call.
     */
    fun getLocRecordForExpiredTask(mbcode: String?): MutableList<LocationRecordBean> {
        var records: MutableList<LocationRecordBean> = mutableListOf()
        if (null == mbcode || "" == mbcode) {
            return records
        }

        records = dbTask.locationRecordBeanDao.queryBuilder()
                .where(LocationRecordBeanDao.Properties.Mbcode.eq(mbcode),
                        LocationRecordBeanDao.Properties.HasUpload.eq("0"))
                .orderAsc(LocationRecordBeanDao.Properties.RecordTime)
                .list()

        return records
    }

    fun setRecordsUploaded(locationRecordBeans: List<LocationRecordBean>) {
        val db = dbTask.locationRecordBeanDao.database
        // All updates commit together, or roll back together on an exception.
        db.beginTransaction()
        try {
            for (record in locationRecordBeans) {
                if (null != record) {
                    record.hasUpload = "1"
                }
                dbTask.locationRecordBeanDao.update(record)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun deleteRecord(locationRecordBeans: List<LocationRecordBean>) {
        dbTask.locationRecordBeanDao.deleteInTx(locationRecordBeans)
    }

    fun insertLocationRecord(locationRecordBean: LocationRecordBean) {
        // insertOrReplace overwrites any existing row with the same key.
        dbTask.locationRecordBeanDao.insertOrReplace(locationRecordBean)
    }

    fun addLocPoint(locPoint: PersistentLocPoint) {
        dbTask.persistentLocPointDao.insertOrReplace(locPoint)
    }

    fun getLocPoints(mbcode: String): List<PersistentLocPoint> {
        return dbTask.persistentLocPointDao.queryBuilder()
                .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
                .build().list()
    }

    fun getLocPointsByDate(mbcode: String, begin: Long, end: Long): List<PersistentLocPoint> {
        return dbTask.persistentLocPointDao.queryBuilder()
                .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
                .where(PersistentLocPointDao.Properties.LocTime.between(begin, end))
                .build().list()
    }

    /**
     * Newest points come first; FormatLbsRecGenerator relies on this order when it picks a point.
     */
    fun getLocPointsByDateDesc(mbcode: String, begin: Long, end: Long): List<PersistentLocPoint> {
        return dbTask.persistentLocPointDao.queryBuilder()
                .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
                .where(PersistentLocPointDao.Properties.LocTime.between(begin, end))
                .orderDesc(PersistentLocPointDao.Properties.LocTime)
                .build().list()
    }

    /**
     * Returns null when the user has no points.
     */
    fun getLastLocPoint(mbcode: String): PersistentLocPoint? {
        return dbTask.persistentLocPointDao.queryBuilder()
                .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
                .orderDesc(PersistentLocPointDao.Properties.LocTime)
                .limit(1)
                .unique()
    }

    fun addUserLocRecord(record: LocationRecordBean) {
        dbTask.locationRecordBeanDao.insertOrReplace(record)
    }

    /**
     * Returns the row id of the inserted or replaced data.
     */
    fun addUploadData(rec: LbsUploadData): Long {
        return dbTask.lbsUploadDataDao.insertOrReplace(rec)
    }

    /**
     * Pending uploads are those with status false, oldest generateTime first.
     */
    fun getDataForUpload(mbcode: String): List<LbsUploadData> {
        return dbTask.lbsUploadDataDao.queryBuilder()
                .where(LbsUploadDataDao.Properties.Mbcode.eq(mbcode),
                        LbsUploadDataDao.Properties.Status.eq(false))
                .orderAsc(LbsUploadDataDao.Properties.GenerateTime)
                .list()
    }

    /**
     * Throws when no row has this id.
     */
    fun getDataForUpload(id: Long): LbsUploadData {
        return dbTask.lbsUploadDataDao.queryBuilder().where(LbsUploadDataDao.Properties.Id.eq(id)).uniqueOrThrow()
    }

    fun updateUploadDataStatus(datas: List<LbsUploadData>) {
        // updateInTx writes each object's current fields, such as a changed status, back to its
        // row.
        dbTask.lbsUploadDataDao.updateInTx(datas)
    }

    fun updateUploadDataStatus(data: LbsUploadData) {
        dbTask.lbsUploadDataDao.updateInTx(data)
    }

    fun delExpiredTimeRecs() {
        val db = dbTask
        val db1 = db.database
        db1.beginTransaction()
        try {
            // The cutoff is computed by DateUtil from the TrueTime now and 7. Points and records
            // older than it are deleted in one transaction, so neither table is pruned without the
            // other.
            val delTimeMillis = DateUtil.getDaysAgoTime(TrueTimeService.getTime(), 7)
            Log.d("DelTask", delTimeMillis.toString())
            val delPointBuilder = db.persistentLocPointDao.queryBuilder()
            val qPoint = delPointBuilder
                    .where(PersistentLocPointDao.Properties.LocTime.lt(delTimeMillis)).buildDelete()
            qPoint.executeDeleteWithoutDetachingEntities()
            val delRecBuilder = db.locationRecordBeanDao.queryBuilder()
            val qRec = delRecBuilder
                    .where(LocationRecordBeanDao.Properties.RecordTime.lt(delTimeMillis)).buildDelete()
            qRec.executeDeleteWithoutDetachingEntities()
            db1.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db1.endTransaction()
        }
    }
}
