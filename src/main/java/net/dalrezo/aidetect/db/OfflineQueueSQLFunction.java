/*
 * Static helpers for the offline_queue table, which keeps queued requests with a create time,
 * function type, request state and JSON parameters. Every method builds a fresh
 * OfflineQueueDBManager, so each call opens and closes the database on its own. Each method passes
 * its positional arguments straight into a parameterised statement, and the order of values in
 * each args array must match the placeholders in that method's SQL. The write methods return
 * nothing, so failures show only in the log.
 */
package net.dalrezo.aidetect.db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineQueueSQLFunction {

    /**
     * 插入方法
     *
     * @param context
     * @param args
     */
    public static void insert(Context context, Object[] args) {
        Log.i("TAG:", "插入数据到数据库表：person中:" + args.toString());
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        // args must hold four values in the order createTime, functionType, requestState,
        // paramJson; _id is assigned by the table.
        String sql = "insert into offline_queue (createTime,functionType,requestState,paramJson) values (?,?,?,?)";
        offlineQueueDBManager.updateSQLite(sql, args);
    }

    /**
     * 查询方法
     *
     * @param context
     * @return
     */
    public static ArrayList<HashMap<String, String>> queryByState(Context context, int requestState) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String sql = "select * from offline_queue where requestState=?";
        // Returns one map per matching row, with every column as a string, including _id and
        // createTime.
        list = offlineQueueDBManager.querySQLite(sql, new String[]{String.valueOf(requestState)});
        Log.i("TAG:", "查询完毕，返回数据：" + list.size());
        return list;
    }

    public static ArrayList<HashMap<String, String>> queryByTime(Context context, long createTime) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String sql = "select * from offline_queue where createTime=?";
        list = offlineQueueDBManager.querySQLite(sql, new String[]{String.valueOf(createTime)});
        Log.i("TAG:", "查询完毕，返回数据：" + list.size());
        return list;
    }

    /**
     * 删除方法
     *
     * @param context
     * @param requestState
     */
    public static void delete(Context context, Object[] requestState) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        String sql = "delete from offline_queue where requestState =  ? ";
        offlineQueueDBManager.updateSQLite(sql, requestState);
    }

    public static void deleteById(Context context, Object[] _id) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        String sql = "delete from offline_queue where _id =  ? ";
        offlineQueueDBManager.updateSQLite(sql, _id);
    }

    public static void deleteExpired(Context context, Object[] val) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        // Removes every row created at or before the given time, e.g. val {1000} deletes rows with
        // createTime 1000 and 999 but keeps 1001.
        String sql = "delete from offline_queue where createTime <=  ? ";
        offlineQueueDBManager.updateSQLite(sql, val);
    }

    public static void deleteByTime(Context context, Object[] val) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        String sql = "delete from offline_queue where createTime =  ? ";
        offlineQueueDBManager.updateSQLite(sql, val);
    }

    /**
     * 更新方法
     *
     * @param context
     * @param args
     */
    public static void update(Context context, Object[] args) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        // args order is the new requestState first, then the row's _id.
        String sql = "update offline_queue set requestState=? where _id=?";
        offlineQueueDBManager.updateSQLite(sql, args);
    }

    public static void updateByTime(Context context, Object[] args) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        // args order is requestState, then paramJson, then the createTime that picks the rows.
        String sql = "update offline_queue set requestState=? , paramJson=? where createTime=?";
        offlineQueueDBManager.updateSQLite(sql, args);
    }

    /**
     * 按 paramJson 中包含的身份标识更新请求状态
     *
     * @param context
     * @param args
     */
    public static void updateByIdentity(Context context, Object[] args) {
        OfflineQueueDBManager offlineQueueDBManager = new OfflineQueueDBManager(context);
        // Substring match: args {2, "abc"} sets requestState 2 on every row whose paramJson
        // contains abc; a % or _ inside the identity acts as a LIKE wildcard.
        String sql = "update offline_queue set requestState=? where paramJson LIKE '%' || ? || '%'";
        offlineQueueDBManager.updateSQLite(sql, args);
    }

}
