/*
 * Rebuilds greenDAO tables for a schema change while keeping rows in the columns that survive it.
 * migrate makes four passes over the given DAO classes, and each pass handles every table before
 * the next pass starts. It copies the shared columns into a backup table named with a _tmp suffix,
 * drops the originals, recreates them through each DAO's static createTable, then copies the rows
 * back and drops the backups. The restore pass finds its columns by reading the backup table
 * itself.
 */
package com.ixrenix.apaas.sendqueue;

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
 * GreenDao迁移数据库帮助类
 * API：数据库更新方法
 */

public class GreenDaoDBMigrationHelper {
    private static final String TAG = "GreenDaoDBMigrationHelper";
    /**
     * 备份表的表名规则为源表名_tmp
     */
    private static final String TMP_TABLE_NAME = "_tmp";

    /**
     * Private so that the only instance is the one MigrationHolder creates when getInstance first
     * loads that holder class.
     */
    private GreenDaoDBMigrationHelper() {

    }

    public static GreenDaoDBMigrationHelper getInstance() {
        return MigrationHolder.INSTANCE;
    }

    private static class MigrationHolder {
        private static final GreenDaoDBMigrationHelper INSTANCE = new GreenDaoDBMigrationHelper();
    }

    /**
     * 数据库更新方法
     */
    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daos) {
        // Every backup is made before any table is dropped.
        generateTempTables(db, daos);
        dropAllOldTables(db, daos);
        // 重新创建新表
        createAllNewTables(db, daos);
        // 将备份表的数据复制到新表中，并删除备份表
        restoreData(db, daos);
    }

    /**
     * 生成备份表
     */
    @SafeVarargs
    private final boolean generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daos) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daos) {
            // Reads the table name, column names and property types from the DAO class; these
            // describe the new schema.
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tempTable = daoConfig.tablename.concat(TMP_TABLE_NAME);
            // The columns the table has in the database now; the list is empty if the table does
            // not exist yet.
            List<String> properties = getColumns(db, daoConfig.tablename);
            StringBuilder constraint = new StringBuilder();
            StringBuilder insertTable = new StringBuilder();
            constraint.append("CREATE TABLE ").append(tempTable).append(" ( ");
            List<String> old = new ArrayList<>();
            // Keeps only columns found in both schemas, relying on allColumns[j] and properties[j]
            // naming the same column. For example, old id, name, age and new id, name, email give
            // old = [id, name] and CREATE TABLE T_tmp ( id INTEGER PRIMARY KEY,name TEXT );.
            for (int j = 0; j < daoConfig.allColumns.length; j++) {
                if (properties.contains(daoConfig.allColumns[j])) {
                    old.add(daoConfig.allColumns[j]);
                    constraint.append(daoConfig.allColumns[j]).append(" ").append(getType(daoConfig.properties[j].type));
                    if (daoConfig.properties[j].primaryKey) {
                        constraint.append(" PRIMARY KEY");
                    }
                    constraint.append(",");
                }
            }
            // With no shared column, which includes a missing table, no backup is made, and
            // restoreData later skips this DAO.
            if (old.size() == 0) continue;
            // Removes the trailing comma left after the last column.
            constraint.deleteCharAt(constraint.length() - 1);
            constraint.append(" );");
            Log.d(TAG,"createSQL" + constraint.toString());
            // A failed create or copy is rethrown, so migration stops before the source table is
            // dropped.
            try {
                db.execSQL(constraint.toString());
                // Copies the shared columns of every row from the live table into the backup.
                insertTable.append("INSERT INTO ").append(tempTable).append(" (").append(TextUtils.join(",", old)).append(") ").append("SELECT ").append(TextUtils.join(",",  old)).append(" FROM ").append(daoConfig.tablename).append(";");
                db.execSQL(insertTable.toString());
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            }
        }
        return true;
    }

    /**
     * Maps a property's Java type to a SQLite column type; any other type, including primitive
     * boolean, returns null.
     */
    private String getType(Class<?> type) {
        if (type.equals(String.class)) {
            return "TEXT";
        } else if (type.equals(Long.class) || type.equals(Integer.class) || type.equals(int.class) || type.equals(long.class)) {
            return "INTEGER";
        } else if (type.equals(Boolean.class)) {
            return "BOOLEAN";
        }
        return null;
    }

    /**
     * 删除所有的表
     */
    @SafeVarargs
    private final boolean dropAllOldTables(Database db, Class<? extends AbstractDao<?, ?>>... daos) {
        // 删除原有表
        for (Class<? extends AbstractDao<?, ?>> dao : daos) {
            DaoConfig daoConfig = new DaoConfig(db, dao);
            String tableName = daoConfig.tablename;
            // IF EXISTS lets a DAO whose table was never created pass without error.
            String dropTableStmt = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(dropTableStmt);
        }
        return true;
    }

    /**
     * 按照新的表结构重新创建表
     */
    @SafeVarargs
    private final boolean createAllNewTables(Database db, Class<? extends AbstractDao<?, ?>>... daos) {
        for (Class<? extends AbstractDao<?, ?>> dao : daos) {
            try {
                // 反射找到dao的静态方法createTable(),并执行該方法，重新创建表结构
                // 注意，此处的反射是根据方法名字相同，参数类型相同，参数个数相同 定位方法的
                Method method = dao.getMethod("createTable", Database.class, boolean.class);
                // The method is static, so no instance is passed; true is the ifNotExists flag of
                // greenDAO's generated createTable. Reflection failures are only printed, and the
                // loop moves on to the next DAO.
                method.invoke(null, db, true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 将临时备份表中的数据复制到新建的表中，并且删除临时表
     */
    @SafeVarargs
    private final boolean restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daos) {
        for (Class<? extends AbstractDao<?, ?>> dao : daos) {
            DaoConfig daoConfig = new DaoConfig(db, dao);
            // Columns are read from the backup rather than the new table, so only columns that
            // were copied in are restored.
            List<String> properties = getColumns(db, daoConfig.tablename.concat(TMP_TABLE_NAME));
            // No _tmp table was made (the old table did not exist), so there is nothing to restore.
            if (properties.isEmpty()) continue;
            // 从备份表中恢复数据到新表中
            String tableName = daoConfig.tablename;
            StringBuilder insertTableStmt = new StringBuilder();
            // New columns that the backup lacks receive their SQL default, or NULL, in each
            // restored row.
            insertTableStmt.append("INSERT INTO ").append(tableName).append(" (").append(TextUtils.join(",", properties)).append(") ")
                    .append("SELECT ").append(TextUtils.join(",", properties)).append(" FROM ").append(tableName.concat(TMP_TABLE_NAME)).append(";");
            try {
                db.execSQL(insertTableStmt.toString());
                // The backup is dropped only after its rows are copied; if the insert throws, the
                // backup stays in place.
                db.execSQL("DROP TABLE IF EXISTS " + tableName.concat(TMP_TABLE_NAME));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return true;
    }

    private List<String> getColumns(Database db, String tableName) {
        List<String> columns = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null != cursor && cursor.getCount() > 0) {
                columns = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            Log.d("MigrationHelper", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if (null == columns) {
            columns = new ArrayList<String>();
        }
        return columns;
    }
}
