/*
 * Lists the files in one directory as databases, then reads table names and runs select queries
 * against a chosen file. initDatabaseInspector must run first to give DBOpenHelper its Context and
 * to set rootPath. getDatabases then refills the static name-to-path map that the table and query
 * methods look names up in, so a name is usable only after a scan that found it. Each read opens
 * its own helper and database and closes both before returning. Failures come back as partial or
 * error-marked results rather than exceptions.
 */
package com.ixrenix.databaseinspector;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseInspector {
    static DatabaseInspector inspector = new DatabaseInspector();
    /**
     * Shared by all callers and rebuilt from scratch on each scan, so a file deleted since the
     * last scan drops out.
     */
    static Map<String, String> dbList = new HashMap<>();
    String rootPath = "";

    public static DatabaseInspector getInstance() {
        return inspector;
    }

    public static String[] getDatabases() {
        return getInstance().findDatabases();
    }

    public void initDatabaseInspector(Context context, String dirPath){
        DBOpenHelper.setContext(context);
        setDirPath(dirPath);
    }

    void setDirPath(String path) {
        // path must be non-null; only the first match is rewritten, e.g.
        // "/data/user/0/pkg/databases" becomes "/data/data/pkg/databases".
        if(path.startsWith("/data/user/0/")){
            rootPath = path.replaceFirst("/data/user/0/","/data/data/");
        }else {
            rootPath = path;
        }
    }

    /**
     * Every file except names containing "db-journal" or ending in "-wal" or "-shm" (SQLite's
     * journal and write-ahead-log companions) is kept, whatever its type. Names come back
     * sorted, and rootPath must already be set.
     */
    String[] findDatabases() {
        dbList.clear();
        File file = new File(rootPath);
        String[] files = file.list();
        // File.list gives null when rootPath is not a readable directory; the map has already been
        // cleared, so later lookups by name also miss.
        if (files == null) {
            return new String[0];
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            if (fileName.contains("db-journal") || fileName.endsWith("-wal") || fileName.endsWith("-shm")) {
                continue;
            }
            dbList.put(fileName, rootPath + "/" + fileName);
        }
        List<String> databases = new ArrayList<>();
        databases.addAll(dbList.keySet());
        Collections.sort(databases);
        return databases.toArray(new String[0]);
    }

    public static String[] getDatabaseTableNames(String dbName) {
        // A name not found by the last scan gives a null path, which SQLiteOpenHelper opens as an
        // empty in-memory database, so the result is an empty array.
        String path = dbList.get(dbName);
        List<String> tables = new ArrayList<>();
        DBOpenHelper dbOpenHandler = new DBOpenHelper(path);
        Cursor cursor = null;

        SQLiteDatabase db = null;
        try {
            db = dbOpenHandler.getReadableDatabase();
            // The type filter drops indexes, views and triggers, while internal tables such as
            // sqlite_sequence still appear; android_metadata is skipped below.
            cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
            while (cursor.moveToNext()) {
                String string = cursor.getString(0);
                if (string.equals("android_metadata")) {
                    continue;
                }
                tables.add(string);
            }
        } catch (Exception ex) {
            // 查询失败时返回已取到的表名
        }

        // Cleanup sits after the try so it also runs when the query failed part-way.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        return tables.toArray(new String[0]);
    }

    public static Map<String, Object> executeSQL(String dbName, String sql) {
        // The trimmed text is what gets executed; the select check ignores case. Anything that
        // does not start with select runs nothing and returns an
        // empty map.
        sql = sql.trim();
        if (sql.toLowerCase().startsWith("select")) {
            return runQuerySQL(dbName, sql);
        } else {
            return new HashMap<>();
        }
    }

    private static Map<String, Object> runQuerySQL(String dbName, String sql) {
        String path = dbList.get(dbName);
        List<String> datas = new ArrayList<>();
        List<String> colNames = new ArrayList<>();
        DBOpenHelper dbOpenHandler = new DBOpenHelper(path);
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = dbOpenHandler.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            String[] names = cursor.getColumnNames();
            colNames = new ArrayList<>(Arrays.asList(names));
            // Cells are stored row by row in one flat list: with 2 columns and 3 rows, data holds
            // 6 strings and row r, column c sits at index r*2+c; SQL NULLs stay null.
            while (cursor.moveToNext()) {
                for (int index = 0; index < colNames.size(); index++) {
                    String value = cursor.getString(index);
                    datas.add(value);
                }
            }
        } catch (Exception ex) {
            // errorMsg is appended after any column names already read and the message after any
            // cells already read, so callers spot a failure by the last column name.
            colNames.add("errorMsg");
            datas.add(ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("colNames", colNames.toArray(new String[0]));
        map.put("data", datas.toArray(new String[0]));
        return map;
    }
}
