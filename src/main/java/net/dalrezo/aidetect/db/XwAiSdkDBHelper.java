/*
 * Creates and opens the shared SQLite file that holds two tables: business_log for log records and
 * offline_queue for queued requests. Android calls onCreate only when the file does not yet exist,
 * so both tables are created there. The managers reach them through getWritableDatabase or
 * getReadableDatabase.
 */
package net.dalrezo.aidetect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XwAiSdkDBHelper extends SQLiteOpenHelper {

    /***
     * 版本号
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * 数据库名
     */
    private static final String DATABASE_NAME = "xwaisdk.db";

    /**
     * 构造函数 
     * @param context
     */
    public XwAiSdkDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * 创建表
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every business_log field, createTime included, is stored as VARCHAR text; id is
        // generated.
        String sql = "CREATE TABLE IF NOT EXISTS business_log(id INTEGER PRIMARY KEY AUTOINCREMENT, createTime VARCHAR,useInterface VARCHAR,errorStep VARCHAR,errorLog VARCHAR,receiveParameter VARCHAR," +
                "phoneInfo VARCHAR,applicationId VARCHAR,appVersion VARCHAR,networkInfo VARCHAR,account VARCHAR," +
                "userInfo VARCHAR,uploadTime VARCHAR,sdkVersion VARCHAR,clientTypeCode VARCHAR,javaSdkVersion VARCHAR,uploadSuccess VARCHAR)";
        db.execSQL(sql);
        // createTime here is a BIGINT, so offline_queue queries compare times with <= numerically.
        String offlineQueueTableSql = "CREATE TABLE IF NOT EXISTS offline_queue(_id INTEGER PRIMARY KEY AUTOINCREMENT, createTime BIGINT,functionType VARCHAR,requestState INTEGER,paramJson VARCHAR)";
        db.execSQL(offlineQueueTableSql);
    }

    /**
     * 打开数据库
     * @param db
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * 处理数据库版本升级
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
