/*
 * Robolectric test of the first launch. It writes a grey JPEG frame, starts a CameraStandIn at
 * UfcApp.deviceIp serving it, resolves the launcher intent, builds the login activity and expects
 * the first-start agreement dialog. It then draws the screen with the dialog over a dim layer into
 * a PNG and checks the device address.
 */
package com.melbelio.FindCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.melbelio.FindCam.activity.LoginActivity;
import com.melbelio.FindCam.base.MountedUfcApp;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.TcpClientTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import standin.CameraStandIn;

/**
 * The app's start, as the README's start command runs it: the host launches the manifest's
 * launcher activity under the manifest's application, with the camera stand-in on loopback, and
 * the screen it shows is written to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-xhdpi")
public class AppStartTest {

    private CameraStandIn camera;

    @After
    public void tearDown() throws InterruptedException {
        // A screen of an earlier test may have started the app, so the login screen opened the key link.
        TcpClientTest.closeLink();
        // Null when the test failed before creating the camera.
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void launcherShowsLoginWithFirstStartAgreement() throws Exception {
        // Robolectric creates the manifest's application before the test body runs, so the app's
        // own startup code has already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UfcApp);
        File frame = new File(UfcApp.snapDir, "frame.jpg");
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(frame);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera gets this one frame and the 800W device type, and keeps listening until
        // tearDown stops it.
        camera = new CameraStandIn(UfcApp.deviceIp, Collections.singletonList(frame), UfcApp.devType800W, 0);
        camera.start();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible, so the agreement
        // dialog is already showing afterwards.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        View screen = login.getWindow().getDecorView();
        View dialog = agreement.getWindow().getDecorView();
        // At 480x800 dp and xhdpi (2x) the screen is about 960x1600 px. The dialog is drawn
        // centred, so a 600 px wide dialog would start at x = 180.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        // An alpha of 0x99 is 153 of 255, a 60% black layer over the screen.
        canvas.drawColor(0x99000000);
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // Written to the target folder under the working directory, which is created if missing.
        File target = new File(System.getProperty("user.dir"), "target");
        target.mkdirs();
        FileOutputStream png = new FileOutputStream(new File(target, "login-screen.png"));
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        // Checked after the launch, so login start-up has not moved the device address off the
        // CameraStandIn's.
        assertEquals(MountedUfcApp.STAND_IN_IP, UfcApp.deviceIp);
    }
}
