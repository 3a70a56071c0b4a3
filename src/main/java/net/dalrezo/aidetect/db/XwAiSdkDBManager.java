/*
 * Runs SQL on the business_log table. updateSQLite executes one write and reports success, while
 * querySQLite reads every result row into a BusinessLogInfo object field by field. The database is
 * opened in the constructor and closed at the end of either method, so an instance serves one call
 * and XwAiSdkSQLFunction creates a new one per operation.
 */
package net.dalrezo.aidetect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.dalrezo.aidetect.bean.BusinessLogInfo;
import net.dalrezo.aidetect.utils.LogUtils;

public class XwAiSdkDBManager {

    XwAiSdkDBHelper helper;
    SQLiteDatabase sqLiteDatabase;

    public XwAiSdkDBManager(Context context) {
        helper = new XwAiSdkDBHelper(context);
        // The handle from getReadableDatabase is normally also writable, which updateSQLite relies
        // on for its inserts, updates and deletes.
        sqLiteDatabase = helper.getReadableDatabase();
    }

    /**
     * 更新数据
     * @param sql
     * @param params
     * @return
     */
    public boolean updateSQLite(String sql, Object[] params) {
        boolean sign = false;
        SQLiteDatabase db = null;
        try {
            db = sqLiteDatabase;
            db.execSQL(sql, params);
            sign = true;
        } catch (Exception e) {
            // Exceptions are swallowed after logging; the false return is the only failure signal.
            LogUtils.e(e.getMessage());
            sign = false;
        } finally {
            if (db != null) {
                db.close();
            }
            LogUtils.d("数据插入数据库中状态：" + sign);
        }
        return sign;
    }

    /**
     * 查询数据
     * @param sql
     * @param params
     * @return
     */
    public List<BusinessLogInfo> querySQLite(String sql, String[] params) {
        List<BusinessLogInfo> data = new ArrayList<BusinessLogInfo>();
        Cursor c = sqLiteDatabase.rawQuery(sql, params);
        try {
        int clos_len = c.getColumnCount();
        if (c.getCount() > 0) {
            c.moveToFirst();
            // Walks the cursor by row count from the first row, advancing at the end of each pass.
            for (int i = 0; i < c.getCount(); i++) {
                BusinessLogInfo asql = new BusinessLogInfo();
                // Columns are looked up by name, so the SQL must return all of these business_log
                // columns.
                asql.setUseInterface(c.getString(c.getColumnIndex("useInterface")));
                asql.setPhoneInfo(c.getString(c.getColumnIndex("phoneInfo")));
                asql.setAccount(c.getString(c.getColumnIndex("account")));
                asql.setApplicationId(c.getString(c.getColumnIndex("applicationId")));
                asql.setAppVersion(c.getString(c.getColumnIndex("appVersion")));
                asql.setNetworkInfo(c.getString(c.getColumnIndex("networkInfo")));
                asql.setUserInfo(c.getString(c.getColumnIndex("userInfo")));
                asql.setUploadTime(c.getString(c.getColumnIndex("uploadTime")));
                asql.setSdkVersion(c.getString(c.getColumnIndex("sdkVersion")));
                asql.setClientTypeCode(c.getString(c.getColumnIndex("clientTypeCode")));
                asql.setJavaSdkVersion(c.getString(c.getColumnIndex("javaSdkVersion")));
                asql.setUploadSuccess(c.getString(c.getColumnIndex("uploadSuccess")));
                asql.setErrorLog(c.getString(c.getColumnIndex("errorLog")));
                asql.setErrorStep(c.getString(c.getColumnIndex("errorStep")));
                asql.setReceiveParameter(c.getString(c.getColumnIndex("receiveParameter")));
                asql.setCreateTime(c.getString(c.getColumnIndex("createTime")));
                asql.setId(c.getInt(c.getColumnIndex("id")));
                data.add(asql);
                c.moveToNext();
            }
        }
        } finally {
            // The finally block closes the cursor and the database even if reading a row throws.
            c.close();
            sqLiteDatabase.close();
        }
        LogUtils.d("list的数量" + data.size());

        return data;
    }

}
