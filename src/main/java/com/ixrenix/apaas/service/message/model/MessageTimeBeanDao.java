package com.ixrenix.apaas.service.message.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.sendqueue.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_TIME_BEAN".
 */
public class MessageTimeBeanDao extends AbstractDao<MessageTimeBean, String> {

    public static final String TABLENAME = "MESSAGE_TIME_BEAN";

    public static class Properties {
        public final static Property Tid = new Property(0, String.class, "tid", true, "TID");
        public final static Property Updatetime = new Property(1, String.class, "updatetime", false, "UPDATETIME");
    }

    public MessageTimeBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageTimeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_TIME_BEAN\" (" + //
                "\"TID\" TEXT PRIMARY KEY NOT NULL," + //
                "\"UPDATETIME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_TIME_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageTimeBean entity) {
        stmt.clearBindings();
        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(1, tid);
        }
        String updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindString(2, updatetime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageTimeBean entity) {
        stmt.clearBindings();
        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(1, tid);
        }
        String updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            stmt.bindString(2, updatetime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MessageTimeBean readEntity(Cursor cursor, int offset) {
        return new MessageTimeBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // updatetime
        );
    }

    @Override
    public void readEntity(Cursor cursor, MessageTimeBean entity, int offset) {
        entity.setTid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUpdatetime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(MessageTimeBean entity, long rowId) {
        return entity.getTid();
    }

    @Override
    public String getKey(MessageTimeBean entity) {
        return entity != null ? entity.getTid() : null;
    }

    @Override
    public boolean hasKey(MessageTimeBean entity) {
        return entity.getTid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
