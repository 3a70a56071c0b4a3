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

    /**
     * Properties of entity MessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Msgid = new Property(1, String.class, "msgid", false, "MSGID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Msgtitle = new Property(3, String.class, "msgtitle", false, "MSGTITLE");
        public final static Property Msgtype = new Property(4, String.class, "msgtype", false, "MSGTYPE");
        public final static Property Senddatetime = new Property(5, String.class, "senddatetime", false, "SENDDATETIME");
        public final static Property Jsondata = new Property(6, String.class, "jsondata", false, "JSONDATA");
        public final static Property Dispalytemplate = new Property(7, String.class, "dispalytemplate", false, "DISPALYTEMPLATE");
        public final static Property Icon = new Property(8, String.class, "icon", false, "ICON");
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"  + // 0: id
                "\"MSGID\" TEXT,"  + // 1: msgid
                "\"TITLE\" TEXT,"  + // 2: title
                "\"MSGTITLE\" TEXT,"  + // 3: msgtitle
                "\"MSGTYPE\" TEXT,"  + // 4: msgtype
                "\"SENDDATETIME\" TEXT,"  + // 5: senddatetime
                "\"JSONDATA\" TEXT,"  + // 6: jsondata
                "\"DISPALYTEMPLATE\" TEXT,"  + // 7: dispalytemplate
                "\"ICON\" TEXT);"); // 8: icon
    }

    /** Drops the underlying database table. */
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
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String msgtitle = entity.getMsgtitle();
        if (msgtitle != null) {
            stmt.bindString(4, msgtitle);
        }
        String msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindString(5, msgtype);
        }
        String senddatetime = entity.getSenddatetime();
        if (senddatetime != null) {
            stmt.bindString(6, senddatetime);
        }
        String jsondata = entity.getJsondata();
        if (jsondata != null) {
            stmt.bindString(7, jsondata);
        }
        String dispalytemplate = entity.getDispalytemplate();
        if (dispalytemplate != null) {
            stmt.bindString(8, dispalytemplate);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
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
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String msgtitle = entity.getMsgtitle();
        if (msgtitle != null) {
            stmt.bindString(4, msgtitle);
        }
        String msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindString(5, msgtype);
        }
        String senddatetime = entity.getSenddatetime();
        if (senddatetime != null) {
            stmt.bindString(6, senddatetime);
        }
        String jsondata = entity.getJsondata();
        if (jsondata != null) {
            stmt.bindString(7, jsondata);
        }
        String dispalytemplate = entity.getDispalytemplate();
        if (dispalytemplate != null) {
            stmt.bindString(8, dispalytemplate);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        MessageBean entity = new MessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgtitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgtype
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senddatetime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // jsondata
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // dispalytemplate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // icon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgtitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgtype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSenddatetime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJsondata(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDispalytemplate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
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
