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
 * DAO for table "MESSAGE_UNREAD_BEAN".
 */
public class MessageUnreadBeanDao extends AbstractDao<MessageUnreadBean, String> {

    public static final String TABLENAME = "MESSAGE_UNREAD_BEAN";

    public static class Properties {
        public final static Property Msgid = new Property(0, String.class, "msgid", true, "MSGID");
        public final static Property Msgtype = new Property(1, String.class, "msgtype", false, "MSGTYPE");
        public final static Property Isread = new Property(2, int.class, "isread", false, "ISREAD");
    }

    public MessageUnreadBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageUnreadBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_UNREAD_BEAN\" (" + //
                "\"MSGID\" TEXT PRIMARY KEY NOT NULL," + //
                "\"MSGTYPE\" TEXT," + //
                "\"ISREAD\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_UNREAD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageUnreadBean entity) {
        stmt.clearBindings();
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(1, msgid);
        }
        String msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindString(2, msgtype);
        }
        stmt.bindLong(3, entity.getIsread());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageUnreadBean entity) {
        stmt.clearBindings();
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(1, msgid);
        }
        String msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindString(2, msgtype);
        }
        stmt.bindLong(3, entity.getIsread());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MessageUnreadBean readEntity(Cursor cursor, int offset) {
        return new MessageUnreadBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // msgid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgtype
            cursor.getInt(offset + 2) // isread
        );
    }

    @Override
    public void readEntity(Cursor cursor, MessageUnreadBean entity, int offset) {
        entity.setMsgid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMsgtype(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsread(cursor.getInt(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(MessageUnreadBean entity, long rowId) {
        return entity.getMsgid();
    }

    @Override
    public String getKey(MessageUnreadBean entity) {
        return entity != null ? entity.getMsgid() : null;
    }

    @Override
    public boolean hasKey(MessageUnreadBean entity) {
        return entity.getMsgid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
