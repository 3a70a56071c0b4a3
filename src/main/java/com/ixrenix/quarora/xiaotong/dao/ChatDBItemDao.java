package com.ixrenix.quarora.xiaotong.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.quarora.xiaotong.data.ChatDBItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_DBITEM".
 */
public class ChatDBItemDao extends AbstractDao<ChatDBItem, Long> {

    public static final String TABLENAME = "CHAT_DBITEM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property User = new Property(2, String.class, "user", false, "USER");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Extension = new Property(7, String.class, "extension", false, "EXTENSION");
        public final static Property Time = new Property(8, long.class, "time", false, "TIME");
    }

    public ChatDBItemDao(DaoConfig config) {
        super(config);
    }

    public ChatDBItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_DBITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CONVERSATION_ID\" TEXT,\"USER\" TEXT,\"NAME\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ,\"STATUS\" INTEGER NOT NULL ,\"CONTENT\" TEXT,\"EXTENSION\" TEXT," +
                "\"TIME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_DBITEM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatDBItem entity) {
        stmt.clearBindings();
        if (entity.getId() != null) stmt.bindLong(1, entity.getId());
        if (entity.getConversationId() != null) stmt.bindString(2, entity.getConversationId());
        if (entity.getUser() != null) stmt.bindString(3, entity.getUser());
        if (entity.getName() != null) stmt.bindString(4, entity.getName());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getStatus());
        if (entity.getContent() != null) stmt.bindString(7, entity.getContent());
        if (entity.getExtension() != null) stmt.bindString(8, entity.getExtension());
        stmt.bindLong(9, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatDBItem entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ChatDBItem readEntity(Cursor cursor, int offset) {
        return new ChatDBItem(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getLong(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, ChatDBItem entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatDBItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatDBItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatDBItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
