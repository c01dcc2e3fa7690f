/*
 * Checks the greenDAO layer directly. Every column of the three tables must survive an insert and
 * a reload. Check records must be found by their customer's id. Opening a database whose stored
 * version is lower than the schema version must leave all three tables empty and usable again.
 */
package com.melbelio.FindCam.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.database.sqlite.SQLiteDatabase;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.LogBean;
import com.melbelio.FindCam.data.UserRecord;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The app's database: its three tables, the records of a customer, and the schema upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

    @Test
    public void eachTableGivesBackEveryColumn() throws Exception {
        // Every column gets its own value, so two swapped columns would not compare equal.
        Contact customer = new Contact(null, 1, 34, 2, "name", "number", "address1", "address2", "date",
                "checkTime", "endTime", 3, "linOther", 4, "yinDOther", 5, 6, "xingZOther", 7, "gongJinOther",
                8, "diagnOther", "memo", "pic1", "pic2");
        assertReadBack(UfcApp.userDao, customer);
        assertReadBack(UfcApp.logBeanDao, new LogBean(null, 9L, "2024-03-05 14:30", 20240305, true, "/p.jpg",
                "drug", "result", "operator"));
        assertReadBack(UfcApp.userLoginDao, new UserRecord(null, "user", "pwd", "20240305", 41L, "r1", "r2"));
    }

    @Test
    public void recordsAreQueriedByCustomer() {
        UfcApp.userDao.insert(new Contact(null, 0, 30, 0, "A", "1", "", "", "-"));
        UfcApp.userDao.insert(new Contact(null, 0, 40, 0, "B", "2", "", "", "-"));
        Contact a = (Contact) UfcApp.userDao.queryBuilder().where(UserDao.Properties.name.eq("A")).unique();
        Contact b = (Contact) UfcApp.userDao.queryBuilder().where(UserDao.Properties.name.eq("B")).unique();
        // The records are inserted in mixed order across two customers, so getLogs must filter by
        // customer id.
        UfcApp.logBeanDao.insert(new LogBean(null, a.getId(), "d1", 1, true, "/a1.jpg", "", "", ""));
        UfcApp.logBeanDao.insert(new LogBean(null, b.getId(), "d2", 2, false, "/b1.mp4", "", "", ""));
        UfcApp.logBeanDao.insert(new LogBean(null, a.getId(), "d3", 3, true, "/a2.jpg", "", "", ""));
        assertEquals(2, a.getLogs().size());
        assertEquals("/b1.mp4", b.getLogs().get(0).getPath());
        assertEquals(1, b.getLogs().size());
    }

    @Test
    public void schemaUpgradeDropsAndRecreatesTheTables() {
        // A separate file, so the app's own database is not touched.
        String name = "old.db";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(name), null);
        old.execSQL("CREATE TABLE USER (_id INTEGER PRIMARY KEY, NAME TEXT)");
        old.execSQL("INSERT INTO USER (NAME) VALUES ('old')");
        // A version below DaoMaster.SCHEMA_VERSION makes the helper run its upgrade on open.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), name, null).getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();
        // The old row is gone, and the recreated table takes inserts with the current columns.
        assertEquals(0, session.getUserDao().count());
        session.getUserDao().insert(new Contact(null, 0, 30, 0, "new", "1", "", "", "-"));
        assertEquals(1, session.getUserDao().count());
        assertEquals(0, session.getLogBeanDao().count());
        assertEquals(0, session.getUserLoginDao().count());
        db.close();
    }

    /** Inserts the entity, reads it back from its table and compares every field. */
    private static void assertReadBack(AbstractDao dao, Object entity) throws Exception {
        long id = dao.insert(entity);
        // Clears the cached entities, so load reads the row back from the table instead of
        // returning the inserted object, which assertNotSame checks.
        dao.detachAll();
        assertSameFields(entity, dao.load(id));
    }

    private static void assertSameFields(Object expected, Object actual) throws Exception {
        assertNotSame(expected, actual);
        for (Field f : expected.getClass().getDeclaredFields()) {
            // Transient fields and the logs list are not columns of the row, so they are skipped;
            // every other field is compared by name.
            if (!Modifier.isTransient(f.getModifiers()) && !f.getName().equals("logs")) {
                f.setAccessible(true);
                assertEquals(f.getName(), f.get(expected), f.get(actual));
            }
        }
    }
}
