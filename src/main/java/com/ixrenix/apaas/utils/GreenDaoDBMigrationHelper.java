/*
 * Upgrades the tables behind the given greenDAO DAO classes while keeping their rows. migrate runs
 * four passes over the same class list in a fixed order. First it copies each old table's
 * still-declared columns into a table named with the _tmp suffix, then it drops every old table.
 * Next it recreates each table through the DAO's static createTable, and finally it copies the
 * saved columns back and drops the temporary table. The copies must exist before anything is
 * dropped, and restoreData learns which columns to copy by reading the temporary table's own
 * schema. Columns added by the new schema get their column default, and columns no longer declared
 * are lost.
 */
package com.ixrenix.apaas.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @describe :GreenDao数据库升级帮助类
 */
public class GreenDaoDBMigrationHelper {
    private static final String TAG = "GreenDaoDBMigrationHelper";

    /**
     * The holder class defers creating the single instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class MigrationHolder {
        private static final GreenDaoDBMigrationHelper INSTANCE = new GreenDaoDBMigrationHelper();
    }

    private GreenDaoDBMigrationHelper() {
    }

    public static GreenDaoDBMigrationHelper getInstance() {
        return MigrationHolder.INSTANCE;
    }

    /**
     * 升级数据库并迁移数据
     * <p>
     * 1.旧表数据迁移至备份表
     * 2.删除所有旧表
     * 3.创建所有新表
     * 4.从临时备份表迁移数据到新表
     * 5.删除临时备份表
     * <p>
     * 为了实现这一点，使用了一个“temp”（临时）表。
     * 这一点是通过将数据从旧表拷贝到临时表，然后删除旧表并从临时表拷贝到新表来实现的。
     * 如果新表中的任何单个列不存在，则复制失败
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        //将旧表数据迁移到临时表
        generateTempTables(db, daoClasses);
        //删除旧表
        dropAllOldTables(db, daoClasses);
        //创建新表
        createAllNewTables(db, daoClasses);
        //从临时表拷贝数据到新表
        restoreData(db, daoClasses);
    }

    /**
     * 迁移旧表到临时表
     * 创建临时表
     *
     * @param db
     * @param daoClasses Entity集合
     */
    private boolean generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            // DaoConfig supplies the table name plus parallel arrays of column names and
            // properties for this DAO.
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);

            String tableName = daoConfig.tablename;

            String tempTableName = daoConfig.tablename.concat(TMP_TABLE_NAME);
            // Empty when the old table does not exist, since table_info then returns no rows, or
            // when the query fails.
            List<String> properties = getColumns(db, tableName);

            StringBuilder createSQL = new StringBuilder();
            createSQL.append("CREATE TABLE ").append(tempTableName).append(" ( ");

            List tempColumnNames = new ArrayList();
            for (int j = 0; j < daoConfig.allColumns.length; j++) {
                String columnName = daoConfig.allColumns[j];
                //旧表中不存在的列，不在临时表中创建
                if (properties.contains(columnName)) {
                    tempColumnNames.add(daoConfig.allColumns[j]);
                    createSQL.append(daoConfig.allColumns[j]).append(" ").append(getType(daoConfig.properties[j].type)); //columnName type
                    if (daoConfig.properties[j].primaryKey) {//是主键
                        createSQL.append(" PRIMARY KEY");
                    }
                    createSQL.append(",");
                }
            }
            if (tempColumnNames.size() != 0) {
                // Drops the trailing comma. Example: a Long primary key _id and a String NAME give
                // CREATE TABLE USER_tmp ( _id INTEGER PRIMARY KEY,NAME TEXT );
                createSQL.deleteCharAt(createSQL.length() - 1);
                createSQL.append(" );");
                Log.d(TAG, "createSQL  " + createSQL.toString());
            } else {
                // With no shared columns no temporary table is made, and restoreData later finds
                // no columns and copies nothing.
                continue;
            }
            // A failed create or copy is rethrown so that the old tables are not dropped.
            try {
                db.execSQL(createSQL.toString());

                //从旧表插入临时数据
                StringBuilder insertTableStringBuilder = new StringBuilder();
                insertTableStringBuilder.append("INSERT INTO ").append(tempTableName).append(" (");
                insertTableStringBuilder.append(TextUtils.join(",", tempColumnNames));
                insertTableStringBuilder.append(") SELECT ");
                insertTableStringBuilder.append(TextUtils.join(",", tempColumnNames));
                insertTableStringBuilder.append(" FROM ").append(daoConfig.tablename).append(";");
                db.execSQL(insertTableStringBuilder.toString());
            } catch (SQLException e) {
                throw e;
            }
        }
        return true;
    }

    /**
     * Maps a property's Java type to the SQLite type written into the temporary table; any other
     * type returns null.
     */
    private String getType(Class<?> type) {
        if (type.equals(String.class)) {
            return "TEXT";
        }
        if (type.equals(Long.class) || type.equals(Integer.class) || type.equals(int.class) || type.equals(long.class)) {
            return "INTEGER";
        }
        if (type.equals(Boolean.class)) {
            return "BOOLEAN";
        }
        return null;
    }

    private static final String TMP_TABLE_NAME = "_tmp";

    /**
     * 删除所有的旧表
     *
     * @param db
     * @param daoClasses Entity集合
     */
    private boolean dropAllOldTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        //删除所有的旧表
        String sql = "";
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            // IF EXISTS lets a table that was never created be dropped without error. This pass
            // runs only after every temporary copy has been made.
            sql = "DROP TABLE IF EXISTS " + daoConfig.tablename;
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * 创建所有新表
     *
     * @param db
     * @param daoClasses Entity集合
     */
    private boolean createAllNewTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        //创建所有新表
        for (int i = 0; i < daoClasses.length; i++) {
            Class<? extends AbstractDao<?, ?>> daoClass = daoClasses[i];
            //反射创建创建所有的新表
            try {
                // greenDAO DAOs expose a static createTable(Database, boolean). Invoking it with a
                // null target calls it statically, and true requests IF NOT EXISTS.
                Method method = daoClass.getMethod("createTable", Database.class, boolean.class);
                method.invoke(null, db, true);
            } catch (NoSuchMethodException e) {
                // Reflection failures are only printed, and the loop goes on with the next class.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /***
     * 还原表
     * @param db
     */
    private boolean restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (int i = 0; i < daoClasses.length; i++) {
            DaoConfig daoConfig = new DaoConfig(db, daoClasses[i]);
            // Columns are read from the temporary table itself, so only the columns saved in the
            // first pass are copied back.
            List tempColumnNames = getColumns(db, daoConfig.tablename.concat(TMP_TABLE_NAME));
            if (tempColumnNames.isEmpty()) {
                // An empty list normally means no temporary table was made; the drop removes one
                // if it exists anyway.
                String sql = "DROP TABLE IF EXISTS " + daoConfig.tablename.concat(TMP_TABLE_NAME);
                db.execSQL(sql);
            } else {
                StringBuilder insertTableStringBuilder = new StringBuilder();
                insertTableStringBuilder.append("INSERT INTO ").append(daoConfig.tablename).append(" (");
                insertTableStringBuilder.append(TextUtils.join(",", tempColumnNames));
                insertTableStringBuilder.append(") SELECT ");
                insertTableStringBuilder.append(TextUtils.join(",", tempColumnNames));
                insertTableStringBuilder.append(" FROM ").append(daoConfig.tablename.concat(TMP_TABLE_NAME)).append(";");
                try {
                    db.execSQL(insertTableStringBuilder.toString());
                    // The temp table is dropped only after the copy succeeds; if the insert
                    // throws, the error is rethrown.
                    String sql = "DROP TABLE IF EXISTS " + daoConfig.tablename.concat(TMP_TABLE_NAME);
                    db.execSQL(sql);
                } catch (Exception e) {
                    // Any failure, including one from the drop, surfaces as an unchecked
                    // RuntimeException wrapping the cause.
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }

    /**
     * 根据数据表名获取表的列名
     *
     * @param db
     * @param tableName
     * @return 列名集合
     */
    private List<String> getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so callers get whatever names were read before the failure,
            // possibly none.
            Log.d("MigrationHelper", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return columns;
    }

}
