package com.melbelio.FindCam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melbelio.FindCam.base.MountedUfcApp;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.UserRecord;
import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.FindCam.stream.TcpClientTest;
import com.melbelio.qiaozhi2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.CameraStandIn;

/** Both home screens: their entries, backup and import, back to leave, and the 800W home's device key link. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Null unless a test calls startCamera; tearDown stops it only when it was set.
     */
    private CameraStandIn camera;
    /**
     * Every 800W home built so far, including destroyed ones, so that tearDown can remove each one
     * from TcpClient's listeners.
     */
    private final List<MainActivity> homes800 = new ArrayList<MainActivity>();

    /** MainActivity.appStarted lives as long as the process; a new test starts the app afresh. */
    static void resetAppStarted() throws Exception {
        // The field is found through reflection with setAccessible and set on a null target, which
        // works because it is static.
        Field started = MainActivity.class.getDeclaredField("appStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    /** Logs in to the 800W home; the link's listener list outlives the test, so the home is removed from it in tearDown. */
    private ActivityController<MainActivity> home800() {
        // setup() takes the home through create, start and resume with the login intent, so the
        // home's start-up work runs before this returns.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                LoginActivityTest.login(true, "WiFi_A1b2")).setup();
        homes800.add(home.get());
        return home;
    }

    private static MainActivity0 home30() {
        // This home is not tracked, because tearDown removes only 800W homes from TcpClient.
        return Robolectric.buildActivity(MainActivity0.class, LoginActivityTest.login(false, "")).setup().get();
    }

    private void startCamera() throws Exception {
        camera = new CameraStandIn(MountedUfcApp.STAND_IN_IP, Collections.<File>emptyList(), UfcApp.devType800W, 0);
        camera.start();
    }

    /** Waits until the app has opened its opened-th key link (each sends 0x33 first), and checks that just one is open. */
    private void awaitKeyLink(int opened) throws InterruptedException {
        // Polls every 10 ms for about 3 s at most, and ends without failing; if the bytes never
        // come, the asserts below report it.
        for (int i = 0; i < 300 && camera.getKeyBytes().length < opened; i++) {
            Thread.sleep(10);
        }
        // The extra 200 ms gives a duplicate link or a stray byte time to arrive, so that the
        // exact checks below catch it.
        Thread.sleep(200);
        byte[] firstBytes = new byte[opened];
        Arrays.fill(firstBytes, (byte) 0x33);
        assertArrayEquals(firstBytes, camera.getKeyBytes());
        assertEquals(1, camera.getKeyLinkCount());
    }

    /** Waits for the screen that the device's key makes the home start. */
    private static Intent awaitNextScreen(Activity home) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(10);
            // The looper is run on each pass so the home can handle the key that came in on the
            // link thread and start its screen; after about 3 s the result is null.
            shadowOf(Looper.getMainLooper()).idle();
            next = LoginActivityTest.nextScreen(home);
        }
        return next;
    }

    private static void assertLeavesOnSecondBack(Activity home) {
        home.onBackPressed();
        // The first back only shows this toast and leaves the activity running.
        assertEquals("退出请再次点击", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static void assertOpens(Activity home, int item, Class<?> screen) {
        home.findViewById(item).performClick();
        // Only the component class of the started intent is compared, so the next screen is never
        // created.
        assertEquals(screen.getName(), LoginActivityTest.nextScreen(home).getComponent().getClassName());
    }

    /** Backs up, changes the data, imports the backup and starts the app's data layer again. */
    private static void backupAndImport(Activity home) throws Exception {
        // The first stored login is renamed before the backup, so the backup holds a known name.
        UserRecord login = (UserRecord) UfcApp.userLoginDao.queryBuilder().list().get(0);
        login.setUserName("backed up");
        UfcApp.userLoginDao.update(login);
        home.findViewById(R.id.btn_bak).performClick();
        assertEquals("成功备份资料.", ShadowToast.getTextOfLatestToast());
        File backup = new File(UfcApp.rootDir, "app.bin");
        File db = home.getDatabasePath(UfcApp.dbName);
        // app.bin in UfcApp.rootDir must be a byte copy of the database file.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backup.toPath()));
        // The name is changed after the backup, so "backed up" can only come back through a
        // successful import.
        login.setUserName("changed later");
        UfcApp.userLoginDao.update(login);

        home.findViewById(R.id.btn_import).performClick();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.tip_before_import), shadowOf(confirm).getMessage().toString());
        // The confirm click and the looper run go through LoginActivityTest.assertExits, so the
        // import path must end the way that helper expects.
        LoginActivityTest.assertExits(new Runnable() {
            @Override
            public void run() {
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
        assertEquals("成功导入资料.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(db.toPath()));

        // Running the application's onCreate again starts the data layer afresh, and it must then
        // read the imported name.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("backed up", UfcApp.curUserName);
    }

    @After
    public void tearDown() throws Exception {
        for (MainActivity home : homes800) {
            // Homes stay in the singleton's listener list after they are destroyed; without this
            // they would get the next test's keys.
            TcpClient.getInstance().removeListener(home);
        }
        TcpClientTest.closeLink();
        if (camera != null) {
            camera.stop();
        }
        resetAppStarted();
    }

    @Test
    public void home800WOpensItsScreensFollowsTheDeviceAndLeaves() throws Exception {
        startCamera();
        MainActivity home = home800().get();
        assertEquals("V1.0", ((TextView) home.findViewById(R.id.tip_ver)).getText().toString());
        assertEquals(home.getString(R.string.tip_pwd, UfcApp.curUserName),
                ((TextView) home.findViewById(R.id.tip_bind_pwd)).getText().toString());
        assertOpens(home, R.id.item_1, UserListActivity.class);
        assertOpens(home, R.id.item_2, UfcActivity.class);
        assertOpens(home, R.id.item_3, BrowseActivity.class);
        assertOpens(home, R.id.item_4, CaseDBActivity.class);

        awaitKeyLink(1);
        // Once the one link is open, keys 0x10, 0x00 from the device must make the home start
        // BrowseActivity in Picture mode.
        camera.sendKeys(0x10, 0x00);
        Intent photos = awaitNextScreen(home);
        assertEquals(BrowseActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("Picture", photos.getStringExtra("Mode"));

        assertLeavesOnSecondBack(home);
    }

    /** Waits until the link is neither up nor being attempted, running the link's messages. */
    private static void awaitNoLink() throws InterruptedException {
        for (int i = 0; i < 300 && TcpClient.getInstance().isConnected(); i++) {
            Thread.sleep(10);
            // The looper runs between polls so that the failure or drop of the link is handled;
            // the wait lasts about 3 s at most.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(TcpClient.getInstance().isConnected());
    }

    @Test
    public void keyLinkFailedOrDroppedIsOpenedAtTheNextScreenStartAndNeverTwice() throws Exception {
        ActivityController<MainActivity> home = home800();
        awaitNoLink();
        startCamera();

        // Back to the login screen, whose start opens the link, and in again: the home opens no second one.
        home.pause().stop().destroy();
        ActivityController<MainActivity> again = home800();
        awaitKeyLink(1);
        // Two link threads in all, for the failed attempt and the open link; awaitKeyLink has
        // already shown that only one link is open.
        assertEquals(2, TcpClientTest.linkThreads().size());
        camera.sendKeys(0x10, 0x00);
        assertEquals(BrowseActivity.class.getName(), awaitNextScreen(again.get()).getComponent().getClassName());
        // Another 200 ms and a looper run must start nothing further, so one key starts only one
        // screen from this home.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LoginActivityTest.nextScreen(again.get()));

        // The camera switched off drops the link; it is switched on again once the app has seen that.
        camera.stop();
        awaitNoLink();
        camera.start();
        again.pause().stop().restart();
        awaitKeyLink(2);
    }

    @Test
    public void home30WOpensItsScreensAndLeaves() {
        MainActivity0 home = home30();
        // Only item_1 and item_2 are checked on the 30W home.
        assertOpens(home, R.id.item_1, UserListActivity0.class);
        assertOpens(home, R.id.item_2, UfcActivity0.class);
        assertLeavesOnSecondBack(home);
    }

    @Test
    public void backupAndImportOn800WHome() throws Exception {
        backupAndImport(home800().get());
    }

    @Test
    public void backupAndImportOn30WHome() throws Exception {
        backupAndImport(home30());
    }

    @Test
    public void importWithoutBackupAndFailingBackupOrImportShowTheirToasts() throws Exception {
        // Both homes share UfcApp.rootDir and the database, so each pass must leave no backup
        // behind for the next one.
        Activity[] homes = {home30(), home800().get()};
        File backup = new File(UfcApp.rootDir, "app.bin");
        for (Activity home : homes) {
            home.findViewById(R.id.btn_import).performClick();
            assertEquals("没找到备份的资料.", ShadowToast.getTextOfLatestToast());
            // A directory where app.bin should be makes the backup fail with err=-1, and makes the
            // import find a backup it cannot read.
            assertTrue(backup.mkdir());
            home.findViewById(R.id.btn_bak).performClick();
            assertEquals("备份资料失败.(err=-1)", ShadowToast.getTextOfLatestToast());

            // A backup that cannot be read: the import fails and the database is kept.
            File db = home.getDatabasePath(UfcApp.dbName);
            byte[] data = Files.readAllBytes(db.toPath());
            home.findViewById(R.id.btn_import).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("导入资料失败.(err=-1)", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(data, Files.readAllBytes(db.toPath()));
            // delete succeeds only on an empty directory, which shows that the failed backup wrote
            // nothing into it.
            assertTrue(backup.delete());
        }
    }
}
