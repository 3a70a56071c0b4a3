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
 * DAO for table "MESSAGE_BEAN".
 */
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    public static final String TABLENAME = "MESSAGE_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msgid = new Property(1, String.class, "msgid", false, "MSGID");
        public final static Property Msgtype = new Property(2, String.class, "msgtype", false, "MSGTYPE");
        public final static Property Msgtitle = new Property(3, String.class, "msgtitle", false, "MSGTITLE");
        public final static Property Msgcontent = new Property(4, String.class, "msgcontent", false, "MSGCONTENT");
        public final static Property Jsondata = new Property(5, String.class, "jsondata", false, "JSONDATA");
        public final static Property Dispalytemplate = new Property(6, String.class, "dispalytemplate", false, "DISPALYTEMPLATE");
        public final static Property Senddatetime = new Property(7, String.class, "senddatetime", false, "SENDDATETIME");
        public final static Property Sender = new Property(8, String.class, "sender", false, "SENDER");
        public final static Property Receiver = new Property(9, String.class, "receiver", false, "RECEIVER");
        public final static Property Tenantcode = new Property(10, String.class, "tenantcode", false, "TENANTCODE");
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"MSGID\" TEXT UNIQUE," + //
                "\"MSGTYPE\" TEXT," + //
                "\"MSGTITLE\" TEXT," + //
                "\"MSGCONTENT\" TEXT," + //
                "\"JSONDATA\" TEXT," + //
                "\"DISPALYTEMPLATE\" TEXT," + //
                "\"SENDDATETIME\" TEXT," + //
                "\"SENDER\" TEXT," + //
                "\"RECEIVER\" TEXT," + //
                "\"TENANTCODE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(2, msgid);
        }
        String msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindString(3, msgtype);
        }
        String msgtitle = entity.getMsgtitle();
        if (msgtitle != null) {
            stmt.bindString(4, msgtitle);
        }
        String msgcontent = entity.getMsgcontent();
        if (msgcontent != null) {
            stmt.bindString(5, msgcontent);
        }
        String jsondata = entity.getJsondata();
        if (jsondata != null) {
            stmt.bindString(6, jsondata);
        }
        String dispalytemplate = entity.getDispalytemplate();
        if (dispalytemplate != null) {
            stmt.bindString(7, dispalytemplate);
        }
        String senddatetime = entity.getSenddatetime();
        if (senddatetime != null) {
            stmt.bindString(8, senddatetime);
        }
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(9, sender);
        }
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(10, receiver);
        }
        String tenantcode = entity.getTenantcode();
        if (tenantcode != null) {
            stmt.bindString(11, tenantcode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(2, msgid);
        }
        String msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindString(3, msgtype);
        }
        String msgtitle = entity.getMsgtitle();
        if (msgtitle != null) {
            stmt.bindString(4, msgtitle);
        }
        String msgcontent = entity.getMsgcontent();
        if (msgcontent != null) {
            stmt.bindString(5, msgcontent);
        }
        String jsondata = entity.getJsondata();
        if (jsondata != null) {
            stmt.bindString(6, jsondata);
        }
        String dispalytemplate = entity.getDispalytemplate();
        if (dispalytemplate != null) {
            stmt.bindString(7, dispalytemplate);
        }
        String senddatetime = entity.getSenddatetime();
        if (senddatetime != null) {
            stmt.bindString(8, senddatetime);
        }
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(9, sender);
        }
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(10, receiver);
        }
        String tenantcode = entity.getTenantcode();
        if (tenantcode != null) {
            stmt.bindString(11, tenantcode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        return new MessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgtype
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgtitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgcontent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jsondata
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dispalytemplate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // senddatetime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sender
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // receiver
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // tenantcode
        );
    }

    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgtype(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgtitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgcontent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJsondata(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDispalytemplate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSenddatetime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReceiver(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTenantcode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
