package com.melbelio.FindCam.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.a.a.a.d;
import org.a.a.b_2;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends b_2 {
    /**
     * Passed both to the superclass and to OpenHelper. Changing it makes DevOpenHelper drop and
     * recreate every table, and all stored rows are lost.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.a.a.a.a db, boolean ifNotExists) {
        // createAllTables, dropAllTables and the r calls in the constructor cover the same three
        // DAOs. A new DAO has to be added to all three.
        LogBeanDao.createTable(db, ifNotExists);
        UserLoginDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.a.a.a.a db, boolean ifExists) {
        LogBeanDao.dropTable(db, ifExists);
        UserLoginDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new d(db));
    }

    public DaoMaster(org.a.a.a.a db) {
        super(db, SCHEMA_VERSION);
        r(LogBeanDao.class);
        r(UserLoginDao.class);
        r(UserDao.class);
    }

    /**
     * Each call builds a new DaoSession, which creates its own three DAO instances.
     */
    public DaoSession newSession() {
        return new DaoSession(aiw, org.a.a.b.d.Session, aiE);
    }


    /**
     * Creates all tables for the current schema version in {@link #a(org.a.a.a.a)}.
     */
    public static abstract class OpenHelper extends org.a.a.a.b {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void a(org.a.a.a.a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false, so this expects that none of the tables exist yet.
            createAllTables(db, false);
        }
    }


    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void a(org.a.a.a.a database, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a missing table from stopping the upgrade. The recreate step that
            // follows then finds no tables left, as its false ifNotExists requires.
            dropAllTables(database, true);
            a(database);
        }
    }

}
