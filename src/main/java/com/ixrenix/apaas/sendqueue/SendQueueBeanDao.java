/*
 * Maps SendQueueBean objects to rows of the SEND_QUEUE_BEAN SQLite table for greenDAO, keyed by
 * the string queue id. The Properties ordinals, the column order in createTable, the bind indexes
 * in bindValues and the cursor offsets in readEntity all follow one column order, so a row bound
 * by bindValues is read back by readEntity field for field. AbstractDao calls these hooks when it
 * inserts, updates and loads entities, while the static createTable and dropTable run against a
 * Database directly.
 */
package com.ixrenix.apaas.sendqueue;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEND_QUEUE_BEAN".
 */
public class SendQueueBeanDao extends AbstractDao<SendQueueBean, String> {

    /**
     * Table name used in the generated SQL below and in the raw SQL that SendQueueRepository
     * builds.
     */
    public static final String TABLENAME = "SEND_QUEUE_BEAN";

    /**
     * Properties of entity SendQueueBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal: bindValues binds it at ordinal
         * plus one and readEntity reads it at offset plus ordinal, so a new column must keep all
         * three in step. Only Queueid is the primary key.
         */
        public final static Property Queueid = new Property(0, String.class, "queueid", true, "QUEUEID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Sendtime = new Property(3, long.class, "sendtime", false, "SENDTIME");
        public final static Property SendSuccessTime = new Property(4, long.class, "sendSuccessTime", false, "SEND_SUCCESS_TIME");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Priority = new Property(6, long.class, "priority", false, "PRIORITY");
        public final static Property ModelClazz = new Property(7, String.class, "modelClazz", false, "MODEL_CLAZZ");
    }


    public SendQueueBeanDao(DaoConfig config) {
        super(config);
    }

    public SendQueueBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // QUEUEID is TEXT PRIMARY KEY, so a plain insert of an existing id fails where
        // insertOrReplace overwrites it; the INTEGER columns are NOT NULL, which is why they are
        // bound and read without null checks.
        db.execSQL("CREATE TABLE " + constraint + "\"SEND_QUEUE_BEAN\" (" + //
                "\"QUEUEID\" TEXT PRIMARY KEY NOT NULL ," + // 0: queueid
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"SENDTIME\" INTEGER NOT NULL ," + // 3: sendtime
                "\"SEND_SUCCESS_TIME\" INTEGER NOT NULL ," + // 4: sendSuccessTime
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"PRIORITY\" INTEGER NOT NULL ," + // 6: priority
                "\"MODEL_CLAZZ\" TEXT);"); // 7: modelClazz
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEND_QUEUE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds the entity in column order through greenDAO's statement wrapper; the SQLiteStatement
     * overload below does the same for a raw Android statement.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SendQueueBean entity) {
        // Statements are reused, and a null string field is simply skipped, so without this clear
        // it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        String queueid = entity.getQueueid();
        if (queueid != null) {
            stmt.bindString(1, queueid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // Primitive fields have no null state and go straight into the NOT NULL columns; status is
        // widened from int.
        stmt.bindLong(4, entity.getSendtime());
        stmt.bindLong(5, entity.getSendSuccessTime());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getPriority());

        String modelClazz = entity.getModelClazz();
        if (modelClazz != null) {
            stmt.bindString(8, modelClazz);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SendQueueBean entity) {
        stmt.clearBindings();

        String queueid = entity.getQueueid();
        if (queueid != null) {
            stmt.bindString(1, queueid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getSendtime());
        stmt.bindLong(5, entity.getSendSuccessTime());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getPriority());

        String modelClazz = entity.getModelClazz();
        if (modelClazz != null) {
            stmt.bindString(8, modelClazz);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SendQueueBean readEntity(Cursor cursor, int offset) {
        // Only text columns are checked for NULL so a missing value stays null; numeric columns
        // are read directly because the schema forbids NULL there.
        SendQueueBean entity = new SendQueueBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // queueid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getLong(offset + 3), // sendtime
            cursor.getLong(offset + 4), // sendSuccessTime
            cursor.getInt(offset + 5), // status
            cursor.getLong(offset + 6), // priority
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // modelClazz
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SendQueueBean entity, int offset) {
        // Fills an entity that already exists in place instead of building a new one.
        entity.setQueueid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendtime(cursor.getLong(offset + 3));
        entity.setSendSuccessTime(cursor.getLong(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setPriority(cursor.getLong(offset + 6));
        entity.setModelClazz(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(SendQueueBean entity, long rowId) {
        // The key is the queue id the caller supplied, not the SQLite row id, so rowId is ignored
        // and the entity is not changed.
        return entity.getQueueid();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(SendQueueBean entity) {
        if (entity != null) {
            return entity.getQueueid();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SendQueueBean entity) {
        // An entity without a queue id has no key; unlike getKey, a null entity here throws.
        return entity.getQueueid() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls, such as the status changes in SendQueueRepository,
        // to rewrite existing rows.
        return true;
    }

}
