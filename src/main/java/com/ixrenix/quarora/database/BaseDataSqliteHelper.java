/*
 * Keeps one process-wide greenDAO session for a named SQLite file, created lazily with
 * double-checked locking on the class. The static dataDBName, BaseData.db by default, holds the
 * file the shared instance uses. Asking for another name replaces the instance with one for the
 * new file, and the one-argument getInstance returns whichever instance was built last.
 */
package com.ixrenix.quarora.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao;
import com.ixrenix.quarora.daemon.location.model.DaoMaster;
import com.ixrenix.quarora.daemon.location.model.DaoSession;

public class BaseDataSqliteHelper {

    private BaseDataDBOpenHelper openHelper;
    private DaoSession daoSession;
    private static volatile BaseDataSqliteHelper instance = null;
    private static String dataDBName = "BaseData.db";

    private BaseDataSqliteHelper(Context context){

        openHelper = new BaseDataDBOpenHelper(context.getApplicationContext()
                ,dataDBName,null);
        // Opening the writable database here creates or upgrades the file at once, so construction
        // does disk work and the session is ready when the constructor returns.
        daoSession = new DaoMaster(getWritableDB()).newSession();
    }

    public static BaseDataSqliteHelper getInstance(Context context,String dataBaseName){

        if(instance == null || !dataBaseName.equals(dataDBName)){
            synchronized (BaseDataSqliteHelper.class){
                if(instance == null || !dataBaseName.equals(dataDBName)){
                    // Must change before construction, since the constructor opens whatever file
                    // dataDBName names.
                    dataDBName = dataBaseName;
                    instance = new BaseDataSqliteHelper(context);
                }
            }
        }
        return instance;
    }

    public static BaseDataSqliteHelper getInstance(Context context){

        if(instance == null){
            synchronized (BaseDataSqliteHelper.class){
                if(instance == null){
                    instance = new BaseDataSqliteHelper(context);
                }
            }
        }
        return instance;
    }

    public static void initGreenDaoBaseData(Context context){

        getInstance(context);
    }

    public SQLiteDatabase getReableDB(){

        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDB(){

        return openHelper.getWritableDatabase();
    }

    public AppStateMonitorDao getAppStateMonitorDao(){
        return daoSession.getAppStateMonitorDao();
    }


}
