package com.ixrenix.apaas.engine.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.engine.service.sdb.SubTaskBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SUB_TASK_BEAN".
 */
public class SubTaskBeanDao extends AbstractDao<SubTaskBean, Long> {

    public static final String TABLENAME = "SUB_TASK_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskName = new Property(1, String.class, "taskName", false, "TASK_NAME");
        public final static Property TaskClass = new Property(2, String.class, "taskClass", false, "TASK_CLASS");
        public final static Property TaskDesciption = new Property(3, String.class, "taskDesciption", false, "TASK_DESCIPTION");
        public final static Property CreatedTime = new Property(4, String.class, "createdTime", false, "CREATED_TIME");
    }

    public SubTaskBeanDao(DaoConfig config) {
        super(config);
    }

    public SubTaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUB_TASK_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TASK_NAME\" TEXT," + // 1: taskName
                "\"TASK_CLASS\" TEXT," + // 2: taskClass
                "\"TASK_DESCIPTION\" TEXT," + // 3: taskDesciption
                "\"CREATED_TIME\" TEXT);"); // 4: createdTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUB_TASK_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubTaskBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        String[] values = {entity.getTaskName(), entity.getTaskClass(), entity.getTaskDesciption(), entity.getCreatedTime()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SubTaskBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubTaskBean readEntity(Cursor cursor, int offset) {
        SubTaskBean entity = new SubTaskBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubTaskBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskClass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskDesciption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(SubTaskBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubTaskBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SubTaskBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
