/*
 * Maps Contact entities to rows of the 25-column USER table for greenDAO. createTable and
 * dropTable manage the table. bindValues copies an entity's getters into statement parameters 1 to
 * 25 in column order. The readEntity forms build or refill a Contact from cursor positions
 * offset+0 to offset+24. Properties, the CREATE TABLE text, both bindValues methods and both
 * readEntity forms depend on the same column order, so adding or moving a column means changing
 * all of them together. After an insert, updateKeyAfterInsert writes the new row id into the
 * entity. attachToSession gives each attached entity the session this DAO keeps.
 */
package com.melbelio.FindCam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melbelio.FindCam.data.Contact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends the raw AbstractDao, so the base class passes entities as Object. Each Object override
 * below casts to Contact and calls a typed overload, and any other type fails with
 * ClassCastException.
 */
public class UserDao extends AbstractDao {

    /**
     * Holds the same name that createTable and dropTable write literally. Those SQL strings are
     * not built from this constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "USER";


    /**
     * Set once in the constructor and given to every entity in attachToSession.
     */
    private DaoSession session;

    /**
     * Returns null both for a null entity and for a Contact whose id is still null, meaning it has
     * not been inserted yet. hasKey depends on this.
     */
    public Long getKey(Contact entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    /** Properties of entity Contact. */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name. The ordinal equals the column's position in the table and the cursor offset
         * readEntity uses for it. For example, name has ordinal 4, so it is read at offset+4 and
         * bound as statement parameter 5. Only id is flagged as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Properties of type int map to INTEGER NOT NULL columns and String properties map to
         * nullable TEXT columns, both in createTable.
         */
        public final static Property sex = new Property(1, int.class, "sex", false, "SEX");
        public final static Property age = new Property(2, int.class, "age", false, "AGE");
        public final static Property count = new Property(3, int.class, "count", false, "COUNT");



        public final static Property name = new Property(4, String.class, "name", false, "NAME");
        public final static Property number = new Property(5, String.class, "number", false, "NUMBER");
        public final static Property address1 = new Property(6, String.class, "address1", false, "ADDRESS1");

        public final static Property address2 = new Property(7, String.class, "address2", false, "ADDRESS2");
        public final static Property date = new Property(8, String.class, "date", false, "DATE");
        public final static Property etCheckTimeStr = new Property(9, String.class, "etCheckTime_str", false, "ET_CHECK_TIME_STR");
        public final static Property etEnsesEndTimeStr = new Property(10, String.class, "etEnsesEndTime_str", false, "ET_ENSES_END_TIME_STR");

        public final static Property nLinCBX = new Property(11, int.class, "nLinCBX", false, "N_LIN_CBX");
        public final static Property etLinCBXOtherStr = new Property(12, String.class, "etLinCBX_other_str", false, "ET_LIN_CBX_OTHER_STR");

        public final static Property nYinD = new Property(13, int.class, "nYinD", false, "N_YIN_D");
        public final static Property etYinDOtherStr = new Property(14, String.class, "etYinD_other_str", false, "ET_YIN_D_OTHER_STR");

        public final static Property nFenMW = new Property(15, int.class, "nFenMW", false, "N_FEN_MW");
        public final static Property nFenMWXingZ = new Property(16, int.class, "nFenMWXingZ", false, "N_FEN_MWXING_Z");

        public final static Property etFenMWXingZOtherStr = new Property(17, String.class, "etFenMWXingZ_other_str", false, "ET_FEN_MWXING_Z_OTHER_STR");

        public final static Property nGongJin = new Property(18, int.class, "nGongJin", false, "N_GONG_JIN");
        public final static Property etGongJinOtherStr = new Property(19, String.class, "etGongJin_other_str", false, "ET_GONG_JIN_OTHER_STR");

        public final static Property nDiagn = new Property(20, int.class, "nDiagn", false, "N_DIAGN");
        public final static Property etDiagnOther = new Property(21, String.class, "etDiagn_other", false, "ET_DIAGN_OTHER");
        public final static Property etDiagnMemo = new Property(22, String.class, "etDiagn_memo", false, "ET_DIAGN_MEMO");

        public final static Property sPic1File = new Property(23, String.class, "sPic1File", false, "S_PIC1_FILE");
        public final static Property sPic2File = new Property(24, String.class, "sPic2File", false, "S_PIC2_FILE");

    }

    /**
     * Keeps the session as well as passing it to the base class, because attachToSession needs it
     * later.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this again on an existing table does nothing instead of
        // raising an SQL error. DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, inserting a row with a NULL _id makes
        // SQLite assign a new id that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEX\" INTEGER NOT NULL ," + // 1: sex
                "\"AGE\" INTEGER NOT NULL ," + // 2: age
                "\"COUNT\" INTEGER NOT NULL ," + // 3: count

                "\"NAME\" TEXT," + // 4: name
                "\"NUMBER\" TEXT," + // 5: number
                "\"ADDRESS1\" TEXT," + // 6: address1
                "\"ADDRESS2\" TEXT," + // 7: address2

                "\"DATE\" TEXT," + // 8: date
                "\"ET_CHECK_TIME_STR\" TEXT," + // 9: etCheckTime_str
                "\"ET_ENSES_END_TIME_STR\" TEXT," + // 10: etEnsesEndTime_str

                "\"N_LIN_CBX\" INTEGER NOT NULL ," + // 11: nLinCBX
                "\"ET_LIN_CBX_OTHER_STR\" TEXT," + // 12: etLinCBX_other_str
                "\"N_YIN_D\" INTEGER NOT NULL ," + // 13: nYinD
                "\"ET_YIN_D_OTHER_STR\" TEXT," + // 14: etYinD_other_str
                "\"N_FEN_MW\" INTEGER NOT NULL ," + // 15: nFenMW
                "\"N_FEN_MWXING_Z\" INTEGER NOT NULL ," + // 16: nFenMWXingZ
                "\"ET_FEN_MWXING_Z_OTHER_STR\" TEXT," + // 17: etFenMWXingZ_other_str
                "\"N_GONG_JIN\" INTEGER NOT NULL ," + // 18: nGongJin
                "\"ET_GONG_JIN_OTHER_STR\" TEXT," + // 19: etGongJin_other_str
                "\"N_DIAGN\" INTEGER NOT NULL ," + // 20: nDiagn
                "\"ET_DIAGN_OTHER\" TEXT," + // 21: etDiagn_other
                "\"ET_DIAGN_MEMO\" TEXT," + // 22: etDiagn_memo
                "\"S_PIC1_FILE\" TEXT," + // 23: sPic1File
                "\"S_PIC2_FILE\" TEXT);"); // 24: sPic2File
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        // DevOpenHelper passes true so an upgrade works whatever tables are present.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * These Object overrides only cast and delegate. All binding logic is in the typed overloads
     * below.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Contact) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (Contact) entity);
    }

    /**
     * Statement parameters count from 1 and table columns from 0, so parameter n fills column n-1.
     * The pairing is set only by position. For example, parameter 2 (SEX) takes getStatus(),
     * parameter 3 (AGE) takes getType() and parameter 14 (N_YIN_D) takes getAge(). The setter form
     * of readEntity reads those columns back into the same fields.
     */
    protected final void bindValues(DatabaseStatement stmt, Contact entity) {
        // Clearing first matters because null fields are skipped below. Without it, a skipped
        // parameter could keep a value bound during an earlier use of the same statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns _id and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int getters cannot return null, so these are always bound, which satisfies the NOT
        // NULL columns.
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCount());

        // A null String is not bound, so after clearBindings its parameter stays NULL and the TEXT
        // column stores NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(6, number);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String last_call = entity.getLastCall();
        if (last_call != null) {
            stmt.bindString(8, last_call);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(9, date);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(11, address);
        }
        stmt.bindLong(12, entity.getGender());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(13, note);
        }
        stmt.bindLong(14, entity.getAge());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(15, nickname);
        }
        stmt.bindLong(16, entity.getLevel());
        stmt.bindLong(17, entity.getScore());

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(18, company);
        }
        stmt.bindLong(19, entity.getRank());

        String branch = entity.getBranch();
        if (branch != null) {
            stmt.bindString(20, branch);
        }
        stmt.bindLong(21, entity.getPriority());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(22, title);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(23, city);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(24, region);
        }

        String zone = entity.getZone();
        if (zone != null) {
            stmt.bindString(25, zone);
        }
    }

    /**
     * Binds the same 25 parameters from the same getters as the DatabaseStatement overload above.
     * The two must change together, or rows written through one statement type would differ from
     * rows written through the other.
     */
    protected final void bindValues(SQLiteStatement stmt, Contact entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStatus());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getCount());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(6, number);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String last_call = entity.getLastCall();
        if (last_call != null) {
            stmt.bindString(8, last_call);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(9, date);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(11, address);
        }
        stmt.bindLong(12, entity.getGender());

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(13, note);
        }
        stmt.bindLong(14, entity.getAge());

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(15, nickname);
        }
        stmt.bindLong(16, entity.getLevel());
        stmt.bindLong(17, entity.getScore());

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(18, company);
        }
        stmt.bindLong(19, entity.getRank());

        String branch = entity.getBranch();
        if (branch != null) {
            stmt.bindString(20, branch);
        }
        stmt.bindLong(21, entity.getPriority());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(22, title);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(23, city);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(24, region);
        }

        String zone = entity.getZone();
        if (zone != null) {
            stmt.bindString(25, zone);
        }
    }

    /**
     * Runs the base class's attach step first, then gives the entity this DAO's session.
     */
    @Override
    protected void attachEntity(Object entity) {
        attachToSession((Contact) entity);
    }

    protected final void attachToSession(Contact entity) {
        super.attachEntity(entity);
        entity.attachDao(session);
    }


    /**
     * The offset lets a query place this table's columns after other columns in the same row. A
     * NULL _id comes back as a null key.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Arguments are passed positionally, so their order must match Contact's constructor. The NOT
     * NULL integer columns are read with getInt and no null check. TEXT columns return null when
     * the cursor holds NULL.
     */
    public Contact readEntity(Cursor cursor, int offset) {
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sex
            cursor.getInt(offset + 2), // age
            cursor.getInt(offset + 3), // count

            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // number
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address1
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address2

            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),//  DATE
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),//  ET_CHECK_TIME_STR
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),//  ET_ENSES_END_TIME_STR

            cursor.getInt(offset + 11), //  N_LIN_CBX
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),//  ET_LIN_CBX_OTHER_STR
            cursor.getInt(offset + 13), //N_YIN_D
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),//  ET_YIN_D_OTHER_STR

            cursor.getInt(offset + 15), //N_FEN_MW
            cursor.getInt(offset + 16), //N_FEN_MWXING_Z

            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),//  ET_FEN_MWXING_Z_OTHER_STR

            cursor.getInt(offset + 18), //  N_GONG_JIN
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),//  ET_GONG_JIN_OTHER_STR

            cursor.getInt(offset + 20), //N_DIAGN
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),//  ET_DIAGN_OTHER
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),//  ET_DIAGN_MEMO

            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),//  s_pic1_file
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24)//  s_pic2_file
        );
        return entity;
    }

    /**
     * Reads the same 25 columns as readEntity above into an existing Contact.
     */
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Fills an existing entity instead of creating one. The setters mirror bindValues: column
        // 1 goes to setStatus, column 2 to setType and column 13 to setAge. As a result, a Contact
        // written and then read back keeps each field's value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastCall(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddress(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGender(cursor.getInt(offset + 11));
        entity.setNote(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAge(cursor.getInt(offset + 13));
        entity.setNickname(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLevel(cursor.getInt(offset + 15));
        entity.setScore(cursor.getInt(offset + 16));
        entity.setCompany(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRank(cursor.getInt(offset + 18));
        entity.setBranch(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPriority(cursor.getInt(offset + 20));
        entity.setTitle(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCity(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRegion(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setZone(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
    }

    /**
     * Delegates after a cast, like the other Object overrides.
     */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (Contact) entity, offset);
    }

    /**
     * rowId is the SQLite row id returned by the insert, which equals _id for an INTEGER PRIMARY
     * KEY column. For example, inserting a Contact with a null id that SQLite stores as row 7 sets
     * the entity's id to 7 and returns 7 as its key.
     */
    protected final Long updateKeyAfterInsert(Contact entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((Contact) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((Contact)entity);
    }

    /**
     * Returns false for a Contact with a null id, which marks it as not yet inserted.
     */
    @Override
    public boolean hasKey(Object entity) {
        return getKey((Contact)entity) != null;
    }

    /**
     * Returning true marks Contact as changeable in place, which updateKeyAfterInsert and the
     * setter form of readEntity both do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
