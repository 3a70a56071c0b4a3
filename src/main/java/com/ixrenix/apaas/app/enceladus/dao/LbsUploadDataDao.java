/*
 * Maps LbsUploadData entities to the LBS_UPLOAD_DATA SQLite table for greenDAO. Properties fixes
 * each column's ordinal. That ordinal is both the cursor offset in readEntity and one less than
 * the bind index in bindValues, so the table DDL, Properties, both bindValues overloads and both
 * readEntity methods must change together. A null id on insert lets SQLite assign the next
 * autoincrement value, which updateKeyAfterInsert writes back into the entity.
 */
package com.ixrenix.apaas.app.enceladus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.app.enceladus.service.location.record.LbsUploadData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LBS_UPLOAD_DATA".
*/
public class LbsUploadDataDao extends AbstractDao<LbsUploadData, Long> {

    public static final String TABLENAME = "LBS_UPLOAD_DATA";

    /**
     * Properties of entity LbsUploadData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mbcode = new Property(1, String.class, "mbcode", false, "MBCODE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property GenerateTime = new Property(3, Long.class, "generateTime", false, "GENERATE_TIME");
        public final static Property Status = new Property(4, boolean.class, "status", false, "STATUS");
    }


    public LbsUploadDataDao(DaoConfig config) {
        super(config);
    }
    
    public LbsUploadDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched, including any older column
        // layout it has.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LBS_UPLOAD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MBCODE\" TEXT," + // 1: mbcode
                "\"CONTENT\" TEXT," + // 2: content
                "\"GENERATE_TIME\" INTEGER," + // 3: generateTime
                "\"STATUS\" INTEGER NOT NULL );"); // 4: status
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LBS_UPLOAD_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LbsUploadData entity) {
        // The statement is reused, and a null field is simply skipped. Without this clear, a
        // skipped field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(2, mbcode);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long generateTime = entity.getGenerateTime();
        if (generateTime != null) {
            stmt.bindLong(4, generateTime);
        }
        // Bound every time, unlike the nullable fields, because STATUS is NOT NULL; true becomes 1
        // and false becomes 0.
        stmt.bindLong(5, entity.getStatus() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LbsUploadData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(2, mbcode);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long generateTime = entity.getGenerateTime();
        if (generateTime != null) {
            stmt.bindLong(4, generateTime);
        }
        stmt.bindLong(5, entity.getStatus() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row, so the key is the
        // first of them; a NULL _id reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override    
    public LbsUploadData readEntity(Cursor cursor, int offset) {
        LbsUploadData entity = new LbsUploadData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mbcode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // generateTime
            cursor.getShort(offset + 4) != 0 // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LbsUploadData entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMbcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGenerateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStatus(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LbsUploadData entity, long rowId) {
        // SQLite's rowid equals the INTEGER PRIMARY KEY _id column, so it becomes the entity's id
        // after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LbsUploadData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LbsUploadData entity) {
        // An entity whose id is null reports that it has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
