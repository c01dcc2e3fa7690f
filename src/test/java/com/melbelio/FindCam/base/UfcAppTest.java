/*
 * Checks what the application's start-up leaves behind: a root folder holding a .nomedia file and
 * the snapshot folder, the three database tables, and one login row. Calling onCreate again on the
 * same application stands for a later start, which empties the snapshots and reads the saved
 * login.
 */
package com.melbelio.FindCam.base;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melbelio.FindCam.data.UserRecord;
import com.melbelio.FindCam.stream.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UfcAppTest {

    @Test
    public void firstStartMakesFilesTablesAndDefaultLogin() {
        // The root folder path ends with a slash.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SampleCamApp/", UfcApp.rootDir);
        assertTrue(new File(UfcApp.rootDir, ".nomedia").isFile());
        assertTrue(new File(UfcApp.snapDir).isDirectory());

        File db = RuntimeEnvironment.getApplication().getDatabasePath(UfcApp.dbName);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master is sorted by name, so the three tables appear side by side; contains()
        // allows other tables such as Android's metadata table.
        Cursor c = sql.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"});
        StringBuilder tables = new StringBuilder();
        while (c.moveToNext()) {
            tables.append(c.getString(0)).append(' ');
        }
        c.close();
        sql.close();
        assertTrue(tables.toString(), tables.toString().contains("LOG_BEAN USER USER_LOGIN "));

        List<UserRecord> logins = UfcApp.userLoginDao.queryBuilder().list();
        assertEquals(1, logins.size());
        // A first start stores an empty user name, and the app then signs in by default.
        assertEquals("", logins.get(0).getUserName());
        assertEquals(MediaUtils.getDateStamp(), logins.get(0).getRemark());
        assertEquals(1, UfcApp.loginByDefault);
    }

    @Test
    public void nextStartEmptiesSnapshotsAndReadsTheLoginOfANewDay() throws Exception {
        File old = new File(UfcApp.snapDir, "old");
        old.mkdir();
        new File(old, "a.jpg").createNewFile();
        new File(UfcApp.snapDir, "b.jpg").createNewFile();
        UserRecord login = (UserRecord) UfcApp.userLoginDao.queryBuilder().list().get(0);
        login.setUserName("doctor");
        login.setNickName("pw");
        // The remark is set to an earlier day so the next start sees a new day, writes today's
        // stamp and sets the timestamp back to 0.
        login.setRemark("20000101");
        login.setTimestamp(5L);
        UfcApp.userLoginDao.update(login);

        // Runs start-up again on the same application and the same static fields.
        RuntimeEnvironment.getApplication().onCreate();

        assertTrue(new File(UfcApp.snapDir).isDirectory());
        // Everything in the snapshot folder is removed, including the subfolder and its file, and
        // the folder itself stays.
        assertEquals(0, new File(UfcApp.snapDir).list().length);
        // A stored user name turns off default sign-in and becomes the current user and password.
        assertEquals(0, UfcApp.loginByDefault);
        assertEquals("doctor", UfcApp.curUserName);
        assertEquals("pw", UfcApp.curUserPwd);
        List<UserRecord> logins = UfcApp.userLoginDao.queryBuilder().list();
        assertEquals(1, logins.size());
        assertEquals(MediaUtils.getDateStamp(), logins.get(0).getRemark());
        assertEquals(0L, logins.get(0).getTimestamp());
    }

    /** The application itself, started while external storage is not mounted, keeps its files in the app's own folder. */
    @Test
    @Config(application = UfcApp.class)
    public void startWithoutExternalStorage() {
        // The plain UfcApp does not mount storage first, so the unmounted state set here is what
        // start-up sees.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // rootDir is static and still holds the earlier start's path, so it is cleared first.
        UfcApp.rootDir = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/SampleCamApp/", UfcApp.rootDir);
        assertTrue(new File(UfcApp.snapDir).isDirectory());
    }
}
