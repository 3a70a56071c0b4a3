/*
 * Persists send-queue records through the DAO and moves each one between waiting, sending, failed
 * and success states by queue id. Each public method catches its own exceptions, prints them and
 * returns false, null or an empty list, so callers see failures only through those values.
 * Priority doubles as a timestamp: every status change except to sending stamps it with the
 * current time, and waiting rows are read in ascending priority, so a requeued record lines up
 * behind those already waiting. One SendqueueGDB opened in the constructor serves all calls until
 * close.
 */
package com.ixrenix.apaas.sendqueue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendQueueRepository {

    private SendqueueGDB sendqueueGDB;

    public SendQueueRepository(Context context, String dataBaseName) {
        sendqueueGDB = new SendqueueGDB(context, dataBaseName);
    }

    public void close() {
        this.sendqueueGDB.close();
    }

    /**
     * 把正在发送中、等待发送和发送失败的数据都置为等待发送
     *
     * @return 需要重新进行队列发送的数据
     */
    public List<SendQueueBean> initSendQueueData() {
        try {
            // A single UPDATE puts every sending and failed row back to waiting (waiting rows are
            // rewritten unchanged), so no row stays marked as sending after a restart; priority is
            // kept as it was.
            String upSql = String.format("update %s set %s = %s where %s in (%s, %s, %s)",
                    SendQueueBeanDao.TABLENAME,
                    SendQueueBeanDao.Properties.Status.columnName, ISendQueueModel.Status.Waiting.code,
                    SendQueueBeanDao.Properties.Status.columnName, ISendQueueModel.Status.Sending.code, ISendQueueModel.Status.Waiting.code, ISendQueueModel.Status.Failed.code);
            this.sendqueueGDB.getWritableDB().execSQL(upSql);

            List<SendQueueBean> result = new ArrayList<>();
            // Re-reads the waiting rows oldest priority first, which is the order returned for
            // resending.
            result.addAll(
                    this.sendqueueGDB.getSqDao()
                    .queryBuilder()
                    .where(
                            SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Waiting.code)
                    )
                    .orderAsc(SendQueueBeanDao.Properties.Priority)
                    .list()
            );
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 把数据库记录置为“正在发送中”
     */
    public boolean changeToSending(String modelGuid) {
        try {
            // Queue id is the primary key, so unique() finds at most one row; an unknown id
            // changes nothing and still returns true.
            SendQueueBean queueBean = this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Queueid.eq(modelGuid)).unique();
            if (queueBean != null) {
                // Priority is not restamped here, so the record keeps its place in the ordering
                // while being sent.
                queueBean.setStatus(ISendQueueModel.Status.Sending.code);
                this.sendqueueGDB.getSqDao().update(queueBean);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 把数据库记录置为“等待发送”
     */
    public boolean changeToWaiting(String modelGuid) {
        try {
            SendQueueBean queueBean = this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Queueid.eq(modelGuid)).unique();
            if (queueBean != null) {
                queueBean.setStatus(ISendQueueModel.Status.Waiting.code);
                // Restamping priority moves the record to the end of the ascending waiting order:
                // a record requeued at 1000 ms sorts after one stamped at 900 ms.
                queueBean.setPriority(System.currentTimeMillis());
                this.sendqueueGDB.getSqDao().update(queueBean);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 把数据库记录置为“发送失败”
     */
    public boolean changeToFailed(String modelGuid) {
        try {
            SendQueueBean queueBean = this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Queueid.eq(modelGuid)).unique();
            if (queueBean != null) {
                queueBean.setStatus(ISendQueueModel.Status.Failed.code);
                queueBean.setPriority(System.currentTimeMillis());
                this.sendqueueGDB.getSqDao().update(queueBean);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 把数据库记录置为“发送成功”
     */
    public boolean changeToSuccess(String modelGuid) {
        try {
            SendQueueBean queueBean = this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Queueid.eq(modelGuid)).unique();
            if (queueBean != null) {
                queueBean.setStatus(ISendQueueModel.Status.Success.code);
                queueBean.setPriority(System.currentTimeMillis());
                // Success time is stored apart from priority because querySuccessList sorts on it
                // and clearHistory ages records by it.
                queueBean.setSendSuccessTime(new Date().getTime());
                this.sendqueueGDB.getSqDao().update(queueBean);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 查询发送成功数据列表
     */
    public List<SendQueueBean> querySuccessList() {
        try {
            // Newest success first, by SEND_SUCCESS_TIME.
            return this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Success.code)).orderDesc(SendQueueBeanDao.Properties.SendSuccessTime).list();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 查询发送队列列表数据
     */
    public List<SendQueueBean> querySendQueueList() {
        try {
            List<SendQueueBean> result = new ArrayList<>();
            // The add order fixes the list order: sending rows first, newest priority first, then
            // waiting and then failed rows, each oldest priority first. If any query throws, the
            // partly built list is dropped and an empty one returned.
            result.addAll(querySending());
            result.addAll(queryWaiting());
            result.addAll(queryFailed());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 正在发送中
     */
    private List<SendQueueBean> querySending() {
        return this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Sending.code)).orderDesc(SendQueueBeanDao.Properties.Priority).list();
    }

    /**
     * 等待发送
     */
    private List<SendQueueBean> queryWaiting() {
        return this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Waiting.code)).orderAsc(SendQueueBeanDao.Properties.Priority).list();
    }

    /**
     * 发送失败
     */
    private List<SendQueueBean> queryFailed() {
        return this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Status.eq(ISendQueueModel.Status.Failed.code)).orderAsc(SendQueueBeanDao.Properties.Priority).list();
    }

    /**
     * 删除发送队列数据
     */
    public void deleteOneSendQueue(String modelGuid) {
        try {
            // An unknown id is a no-op; errors are only printed because the method returns
            // nothing.
            SendQueueBean queueBean = this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Queueid.eq(modelGuid)).unique();
            if (queueBean != null) {
                this.sendqueueGDB.getSqDao().delete(queueBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 把模型保存到数据库
     */
    public boolean save(SendQueueBean sendQueueBean) {
        try {
            // insertOrReplace overwrites a row with the same queue id instead of failing on the
            // primary key; the returned row id is non-negative on success.
            long id = this.sendqueueGDB.getSqDao().insertOrReplace(sendQueueBean);
            return id >= 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 根据model的ID获取数据库中的信息
     */
    public SendQueueBean findById(String modelGuid) {
        try {
            // Returns null both when no row matches and when the query throws.
            return this.sendqueueGDB.getSqDao().queryBuilder().where(SendQueueBeanDao.Properties.Queueid.eq(modelGuid)).unique();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 删除发送成功超过14天的记录，返回被删除的ID
     */
    public List<String> clearHistory() {
        // Cutoff is now minus 3600000 × 24 × 14 = 1,209,600,000 ms, exactly 14 days; the product
        // fits in int range, so it does not overflow before being subtracted from the long time.
        String threeDayTime = String.valueOf(new Date().getTime() - 3600000 * 24 * 14);
        List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ids are selected first so the same ids can be returned to the caller after they are
            // deleted by id.
            String selectSql = String.format("select %s from %s where %s <= %s and %s = %s", SendQueueBeanDao.Properties.Queueid.columnName, SendQueueBeanDao.TABLENAME, SendQueueBeanDao.Properties.SendSuccessTime.columnName, threeDayTime, SendQueueBeanDao.Properties.Status.columnName, ISendQueueModel.Status.Success.code);
            cursor = this.sendqueueGDB.getWritableDB().rawQuery(selectSql, new String[]{});
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.size(); i++) {
                // escape single quotes so the id stays a string literal
                sb.append(String.format("'%s',", result.get(i).replace("'", "''")));
            }
            // Removes the trailing comma; with no matching rows the builder is empty, deleteCharAt
            // throws, and the catch returns an empty list with nothing deleted.
            sb.deleteCharAt(sb.length() - 1);
            String deleteSql = String.format("delete from %s where %s in ( %s )", SendQueueBeanDao.TABLENAME, SendQueueBeanDao.Properties.Queueid.columnName, sb.toString());
            this.sendqueueGDB.getWritableDB().execSQL(deleteSql);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the list is emptied, so the caller is never handed ids whose delete
            // did not complete.
            result.clear();
        }
        // Closing after the catch releases the cursor on both the normal and the exception path.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
