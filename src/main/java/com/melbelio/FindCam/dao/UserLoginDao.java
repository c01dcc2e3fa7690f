/*
 * Maps UserRecord entities to the seven-column USER_LOGIN table for greenDAO. It follows the same
 * pattern as UserDao: Properties, the CREATE TABLE text, both bindValues methods and both
 * readEntity forms all depend on one column order. updateKeyAfterInsert writes the generated row
 * id back into the record. Unlike UserDao, it keeps no session and does not override attachEntity,
 * so records get only the base class's attach step.
 */
package com.melbelio.FindCam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melbelio.FindCam.data.UserRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends the raw AbstractDao. Each Object override casts to UserRecord, so passing any other type
 * fails with ClassCastException.
 */
public class UserLoginDao extends AbstractDao {

    public static final String TABLENAME = "USER_LOGIN";


    /**
     * Returns null for a null record or for a record that has not been inserted yet. hasKey
     * depends on this.
     */
    public Long getKey(UserRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    /** Properties of entity UserRecord. */
    public static class Properties {
        /**
         * Ordinals give the column position and cursor offset, as in UserDao. The property names
         * (for example sCurDate and nSN) differ from the column names, and both differ from
         * UserRecord's accessor names.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property userPwd = new Property(2, String.class, "userPwd", false, "USER_PWD");
        public final static Property curDate = new Property(3, String.class, "sCurDate", false, "S_CUR_DATE");
        public final static Property sn = new Property(4, long.class, "nSN", false, "N_SN");
        public final static Property reserve1 = new Property(5, String.class, "reserve1", false, "RESERVE1");
        public final static Property reserve2 = new Property(6, String.class, "reserve2", false, "RESERVE2");
    }


    /**
     * Keeps no session reference, because records of this type are not attached to a session here.
     */
    public UserLoginDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes the call do nothing when the table already exists. N_SN is the only
        // NOT NULL data column, and the other data columns are nullable TEXT.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_LOGIN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: USER_NAME
                "\"USER_PWD\" TEXT," + // 2: USER_PWD
                "\"S_CUR_DATE\" TEXT," + // 3: S_CUR_DATE
                "\"N_SN\" INTEGER NOT NULL ," + // 4: N_SN
                "\"RESERVE1\" TEXT," + // 5: RESERVE1
                "\"RESERVE2\" TEXT);"); // 6: RESERVE2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing true avoids an SQL error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_LOGIN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (UserRecord) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (UserRecord) entity);
    }

    /**
     * Parameter n fills column n-1, matched by position only. USER_PWD takes getNickName(),
     * S_CUR_DATE takes getRemark(), N_SN takes getTimestamp(), RESERVE1 takes getAddress() and
     * RESERVE2 takes getPhone(). The setter form of readEntity uses the matching setters, so a
     * record keeps its values when written and read back.
     */
    protected final void bindValues(DatabaseStatement stmt, UserRecord entity) {
        // Clears bindings left from earlier use so that skipped null fields end up NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUserName();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getNickName();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String curDate = entity.getRemark();
        if (curDate != null) {
            stmt.bindString(4, curDate);
        }

        // Always bound, because getTimestamp feeds a NOT NULL column and has no null check.
        stmt.bindLong(5, entity.getTimestamp());

        String reserve1 = entity.getAddress();
        if (reserve1 != null) {
            stmt.bindString(6, reserve1);
        }

        String reserve2 = entity.getPhone();
        if (reserve2 != null) {
            stmt.bindString(7, reserve2);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload above. Keep the two identical.
     */
    protected final void bindValues(SQLiteStatement stmt, UserRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUserName();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getNickName();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String curDate = entity.getRemark();
        if (curDate != null) {
            stmt.bindString(4, curDate);
        }

        stmt.bindLong(5, entity.getTimestamp());

        String reserve1 = entity.getAddress();
        if (reserve1 != null) {
            stmt.bindString(6, reserve1);
        }

        String reserve2 = entity.getPhone();
        if (reserve2 != null) {
            stmt.bindString(7, reserve2);
        }
    }


    /**
     * A NULL _id at the given offset yields a null key.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * N_SN is read with getLong to match its long property. The other columns become null when the
     * cursor holds NULL. The argument order must match UserRecord's constructor.
     */
    public UserRecord readEntity(Cursor cursor, int offset) {
        UserRecord entity = new UserRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // USER_NAME
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // USER_PWD
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // S_CUR_DATE
            cursor.getLong(offset + 4), // N_SN
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // RESERVE1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // RESERVE2
        );
        return entity;
    }

    /**
     * Reads the same seven columns as readEntity above into an existing UserRecord.
     */
    public void readEntity(Cursor cursor, UserRecord entity, int offset) {
        // Refills an existing record. The setters match the getters used in bindValues, for
        // example column 2 goes to setNickName.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (UserRecord) entity, offset);
    }

    /**
     * Copies the SQLite row id, which equals _id, into the record. For example, row id 12 becomes
     * the record's id and its key.
     */
    protected final Long updateKeyAfterInsert(UserRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((UserRecord) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((UserRecord)entity);
    }

    /**
     * Returns false while the record's id is null, which means it has not been inserted yet.
     */
    @Override
    public boolean hasKey(Object entity) {
        return getKey((UserRecord)entity) != null;
    }

    /**
     * Returning true marks UserRecord as changeable in place, as updateKeyAfterInsert requires.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
