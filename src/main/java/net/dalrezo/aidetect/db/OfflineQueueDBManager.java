/*
 * Runs SQL on the offline_queue database. The constructor opens it writable, updateSQLite executes
 * one statement and reports success as a boolean, and querySQLite copies every result row into a
 * map from column name to string. Both methods close that database when they finish, so one
 * manager instance serves a single call, and OfflineQueueSQLFunction builds a new one for every
 * operation.
 */
package net.dalrezo.aidetect.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.dalrezo.aidetect.utils.LogUtils;

public class OfflineQueueDBManager {

    XwAiSdkDBHelper helper;
    SQLiteDatabase sqLiteDatabase;

    public OfflineQueueDBManager(Context context) {
        helper = new XwAiSdkDBHelper(context);
        sqLiteDatabase = helper.getWritableDatabase();
    }

    //更新数据库
    public boolean updateSQLite(String sql, Object[] params) {
        boolean sign = false;
        SQLiteDatabase db = null;
        try {
            db = sqLiteDatabase;
            // Any SQL error is caught and logged, so callers learn of a failure only through the
            // false return.
            db.execSQL(sql, params);
            sign = true;
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            sign = false;
        } finally {
            if (db != null) {
                // Closes the connection opened in the constructor, after success or failure alike.
                db.close();
            }
            Log.i("TAG:", "数据插入数据库中状态：" + sign);
        }
        return sign;
    }

    //查询数据库
    public ArrayList<HashMap<String, String>> querySQLite(String sql, String[] params) {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        Cursor c = sqLiteDatabase.rawQuery(sql, params);

        int clos_len = c.getColumnCount();
        Log.i("TAG:", "querySQLite()方法中获得总列数clos_len：" + clos_len);
        //当Cursor 中的值大于0的时候进入到这个循环中
        if (c.getCount() > 0) {
            Log.i("TAG:", "进入到while循环中");
            //这个是Cursor 开始游标的位置
            c.moveToFirst();
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String clos_key = c.getColumnName(i);
                    String clos_value = c.getString(c.getColumnIndex(clos_key));
                    // SQL NULL columns become empty strings, so map values are never null.
                    if (clos_value == null)
                        clos_value = "";
                    Log.i("TAG:", "while循环下面的for循环拿到的数据clos_value为：" + c.getString(c.getColumnIndex(clos_key)));
                    map.put(clos_key, clos_value);
                }
                //放入到list表中
                data.add(map);
            }
            //移动到下一行，直到没有更多行
            while (c.moveToNext());
        }

        c.close();
        sqLiteDatabase.close();
        return data;
    }

}
