/*
 * Static entry points for the business_log table. insert copies a BizLog's sixteen fields into a
 * new row, query reads rows filtered on uploadSuccess, delete removes a row by id, and update
 * changes uploadSuccess by id. Each call builds its own XwAiSdkDBManager, which closes the
 * database after one statement. initTable only opens the database so that the tables get created.
 */
package net.dalrezo.aidetect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.enginesdk.http.reqt.BizLogRequest;

import java.util.ArrayList;
import java.util.List;

import net.dalrezo.aidetect.bean.BusinessLogInfo;
import net.dalrezo.aidetect.utils.LogUtils;

public class XwAiSdkSQLFunction {
    /**
     * Replaced by insert and update on every call, and closed there after the write.
     */
    static XwAiSdkDBHelper helper;

    public static void initTable(Context context) {
        helper = new XwAiSdkDBHelper(context);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
    }

    public static void insert(Context context, BizLogRequest.BizLog bizLog) {
        XwAiSdkDBManager xwAiSdkDBManager = new XwAiSdkDBManager(context);
        helper = new XwAiSdkDBHelper(context);
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // The sixteen placeholders follow the column list, and the array below must keep the same
        // order.
        String sql = "insert into business_log ( createTime ,useInterface ,errorStep ,errorLog ,receiveParameter , phoneInfo ,applicationId ,appVersion ,networkInfo ,account , userInfo ,uploadTime ,sdkVersion ,clientTypeCode ,javaSdkVersion ,uploadSuccess ) values ( ? , ?,? , ?,? , ?,? , ?,? , ?,? , ?,? , ?,? , ?)";
        xwAiSdkDBManager.updateSQLite(sql, new Object[]{bizLog.getCreateTime(), bizLog.getUseInterface(), bizLog.getErrorStep(), bizLog.getErrorLog(), bizLog.getReceiveParameter(), bizLog.getPhoneInfo(), bizLog.getApplicationId(), bizLog.getAppVersion(), bizLog.getNetworkInfo(), bizLog.getAccount(), bizLog.getUserInfo(), bizLog.getUploadTime(), bizLog.getSdkVersion(), bizLog.getClientTypeCode(), bizLog.getJavaSdkVersion(), bizLog.getUploadSuccess()});
        helper.close();
    }

    public static List<BusinessLogInfo> query(Context context, String errorLog) {
        XwAiSdkDBManager xwAiSdkDBManager = new XwAiSdkDBManager(context);
        List<BusinessLogInfo> list = new ArrayList<BusinessLogInfo>();
        String sql;
        // A null errorLog uses "%", which matches every row whose uploadSuccess is not NULL.
        // Otherwise the text is wrapped as %text% and matched against the uploadSuccess column,
        // e.g. "1" finds "1" and "10".
        String uploadSuccess = "%";
        if (errorLog == null) {
            sql = "select * from business_log where uploadSuccess like ? ";
            list = xwAiSdkDBManager.querySQLite(sql, new String[]{uploadSuccess});
        } else {
            sql = "select * from business_log where uploadSuccess like ? ";
            list = xwAiSdkDBManager.querySQLite(sql, new String[]{"%" + errorLog + "%"});
        }

        LogUtils.d("查询完毕，返回数据：" + list.size());
        return list;
    }

    public static void delete(Context context, Object[] ID) {
        XwAiSdkDBManager xwAiSdkDBManager = new XwAiSdkDBManager(context);
        String sql = "delete from business_log where id =  ? ";
        xwAiSdkDBManager.updateSQLite(sql, ID);
    }


    public static void update(Context context, BusinessLogInfo businessLogInfo) {
        helper = new XwAiSdkDBHelper(context);
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        XwAiSdkDBManager xwAiSdkDBManager = new XwAiSdkDBManager(context);
        // Parameters are the new uploadSuccess value, then the row id.
        String sql = "update business_log set uploadSuccess =? where id=?";
        xwAiSdkDBManager.updateSQLite(sql, new Object[]{businessLogInfo.getUploadSuccess(), businessLogInfo.getId()});
        helper.close();
    }

}
