/*
 * greenDAO data access object that maps LogBean entities to the nine-column LOG_BEAN table. The
 * column order is fixed in three places that must agree: the Properties ordinals with cursor
 * offsets 0 to 8, the CREATE TABLE statement, and the statement bind indices 1 to 9. AbstractDao
 * calls bindValues on insert or update, readKey and readEntity when loading rows, and
 * updateKeyAfterInsert to copy the generated id back. queryByUserId adds a cached, per-thread
 * parameterised query for the rows of one user.
 */
package com.melbelio.FindCam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melbelio.FindCam.data.LogBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class LogBeanDao extends AbstractDao<LogBean, Long> {

    public static final String TABLENAME = "LOG_BEAN";


    /**
     * Each ordinal is the cursor offset that readEntity uses; the last argument of each property
     * is the column name.
     */
    public static class Properties {
    	
        public final static Property Id = 
        		new Property(0, Long.class, "id", true, "_id");        
        public final static Property UserId = 
        		new Property(1, Long.class, "userId", false, "USER_ID");        
        public final static Property Date = 
        		new Property(2, String.class, "date", false, "DATE");        
        public final static Property Time = 
        		new Property(3, int.class, "time", false, "TIME");        
        /**
         * Stored as INTEGER 0 or 1, since SQLite has no boolean type.
         */
        public final static Property IsPic = 
        		new Property(4, boolean.class, "isPIC", false, "IS_PIC");
        public final static Property Path = 
        		new Property(5, String.class, "path", false, "PATH");
        public final static Property Drug = 
        		new Property(6, String.class, "drug", false, "DRUG");
        public final static Property CheckResult = 
        		new Property(7, String.class, "check_result", false, "CHECK_RESULT");
        public final static Property Operator = 
        		new Property(8, String.class, "operator", false, "OPERATOR");
    }


    public LogBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table, so it can run on
        // every open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // time and isPic are NOT NULL because their Java types are primitives and they are always
        // bound; the other columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\""+TABLENAME+"\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"DATE\" TEXT," + // 2: date
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"IS_PIC\" INTEGER NOT NULL ," + // 4: isPic
                "\"PATH\" TEXT," + // 5: path
                "\"DRUG\" TEXT," + // 6: drug
                "\"CHECK_RESULT\" TEXT," + // 7: checkResult
                "\"OPERATOR\" TEXT);"); // 8: operator
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS ":"") + "\"" +TABLENAME+ "\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LogBean entity) {
        // Clearing matters because the statement is reused and null fields are skipped below.
        // Without it, a skipped column would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one more than the property ordinal. A null id leaves the
            // column NULL, so AUTOINCREMENT assigns one.
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String date = entity.getDate();
        if (date !=null){
        	stmt.bindString(3, date);
        }
        
        stmt.bindLong(4, entity.getTime());
        // true becomes 1 and false becomes 0, which matches readEntity's != 0 test.
        stmt.bindLong(5, entity.isPic() ? 1 : 0);
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        
        String drug = entity.getDrug();
        if (drug != null) {
            stmt.bindString(7, drug);
        }
        
        String checkResult = entity.getCheckResult();
        if (checkResult != null) {
            stmt.bindString(8, checkResult);
        }
        
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(9, operator);
        }
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LogBean entity) {
        // Same bindings as the DatabaseStatement version, for the platform SQLiteStatement; any
        // change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {

            stmt.bindLong(2, userId);
        }

        String date =  entity.getDate();
        if (date !=null){

            stmt.bindString(3, date);
        }

        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.isPic() ? 1 : 0);

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }

        String drug = entity.getDrug();
        if (drug != null) {
            stmt.bindString(7, drug);
        }

        String checkResult = entity.getCheckResult();
        if (checkResult != null) {
            stmt.bindString(8, checkResult);
        }

        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(9, operator);
        }
    }

    /** Reads the primary key at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first selected column; the offset lets the entity columns sit after other
        // columns in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 

    /** Reads a whole entity starting at the given offset. */
    @Override
    public LogBean readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull because getLong and getString alone would
        // not map a NULL id to a null Long.
        LogBean entity = new LogBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
            cursor.getInt(offset + 3), // time
            cursor.getShort(offset + 4) != 0, // isPic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // drug
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // checkResult
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)  // operator
        );
        return entity;
    }

    /** Reads a whole entity starting at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, LogBean entity, int offset) {
        // Overwrites every field of the given entity, for refreshing an object that is already
        // loaded.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getInt(offset + 3));
        entity.setPic(cursor.getShort(offset + 4) != 0);
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDrug(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCheckResult(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOperator(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }
    
    /** Stores the generated row id in the entity. */
    @Override
    protected final Long updateKeyAfterInsert(LogBean entity,  long  rowId) {
        // The new row id becomes the entity's key, so the same object can later be updated or
        // deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(LogBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogBean entity) {
        // False for an entity not yet inserted, which has no id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

   	/**
   	 * Built on first use by queryByUserId and shared by all threads as a template.
   	 */
   	private Query<LogBean> logQuery;

    /** Queries the log entries of a user; the prepared query is built once and reused. */
    public List<LogBean> queryByUserId(Long userId) {
        // Locking only around construction ensures the query is built once even when several
        // threads call at the same time.
        synchronized (this) {
            if (logQuery == null) {
                QueryBuilder<LogBean> queryBuilder = queryBuilder();
                // null is a placeholder; the real user id is supplied on each call through
                // parameter 0.
                queryBuilder.where(Properties.UserId.eq(null));
                logQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting the parameter here does
        // not disturb other threads using the same template.
        Query<LogBean> query = logQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

}
