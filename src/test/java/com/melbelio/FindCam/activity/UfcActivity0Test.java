package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.UfcActivityTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.qiaozhi2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/** The 30W live view, opened from MainActivity0's item_2 against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UfcActivity0Test {

    private Rig<UfcActivity0> rig;
    private CameraStandIn camera;
    private UfcActivity0 screen;

    @Before
    public void setUp() throws Exception {
        rig = new Rig<UfcActivity0>(UfcApp.devType30W);
        camera = rig.camera;
    }

    @After
    public void tearDown() throws InterruptedException {
        rig.close();
    }

    private void open() throws InterruptedException {
        // Opens MainActivity0 and from it UfcActivity0; the Rig keeps the live screen's controller
        // as rig.live.
        screen = rig.open(MainActivity0.class, UfcActivity0.class);
    }

    private Bitmap shown(ImageView view) {
        // The view is expected to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void showsTheCamerasFramesAndPlaysItsSound() throws Exception {
        joinCameraWifi();
        open();
        assertShowsFramesAndSound(rig, screen.previewImage);
    }

    @Test
    public void opensNothingOffTheCamerasNetworkOrForAnotherCameraType() throws Exception {
        // Without joinCameraWifi, the shot and record clicks start no recording.
        open();
        screen.shotButton.performClick();
        screen.recButton.performClick();
        assertFalse(screen.recording);
        // The first live screen is torn down before a second is opened.
        rig.live.pause().stop().destroy();

        camera.setTypes(UfcApp.devType800W, 0);
        joinCameraWifi();
        open();
        assertEquals(0, camera.getFramesSent());
        assertNull(screen.previewImage.getLastFrame());
        assertEquals(0, media(".jpg").size());
    }

    @Test
    public void snapshotsByButtonAndByDeviceBit() throws Exception {
        joinCameraWifi();
        open();
        screen.shotButton.performClick();
        assertEquals("图片保存成功.", ShadowToast.getTextOfLatestToast());
        // The snapshots are a second apart, so their 14-digit names can differ.
        run(1000);
        camera.sendKeys(0x01, 0);
        run(300);
        assertEquals(2, media(".jpg").size());
        assertTrue(media(".jpg").get(1).getName().matches("\\d{14}\\.jpg"));
        assertEquals("160x120", pictureSize(media(".jpg").get(1)));
    }

    @Test
    public void recordsByButtonAndByDeviceBit() throws Exception {
        joinCameraWifi();
        open();
        assertRecords(rig, screen.recButton, screen.recTimeText, R.drawable.video_p0, R.drawable.video_n0);
        assertFalse(screen.recording);
    }

    @Test
    public void lampAndMotorBoxesAndDeviceLightBatteryAndPictureBits() throws Exception {
        joinCameraWifi();
        open();
        CheckBox lamp = (CheckBox) screen.findViewById(R.id.JT);
        View motor = screen.findViewById(R.id.MD);
        // Each box is clicked on and then off, and the toast is checked only after the on click.
        lamp.performClick();
        assertEquals("开启灯光", ShadowToast.getTextOfLatestToast());
        lamp.performClick();
        motor.performClick();
        assertEquals("开启马达", ShadowToast.getTextOfLatestToast());
        motor.performClick();
        run(200);
        assertTrue(sent(camera).endsWith(" 66 99 11 22"));

        View battery = screen.findViewById(R.id.dianchi);
        ImageView large = (ImageView) screen.findViewById(R.id.large_image);
        // Three bits together check the lamp box, show the battery view with an animation and show
        // the large picture.
        camera.sendKeys(0x04 | 0x08 | 0x10, 0);
        run(200);
        assertTrue(lamp.isChecked());
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertNotNull(battery.getAnimation());
        assertEquals(View.VISIBLE, large.getVisibility());
        Bitmap picture = shown(large);
        assertEquals(160, picture.getWidth());
        // With 0x10 alone the lamp and battery clear, and the same large picture stays instead of
        // a new one.
        camera.sendKeys(0x10, 0);
        run(200);
        assertFalse(lamp.isChecked());
        assertEquals(View.GONE, battery.getVisibility());
        assertSame(picture, shown(large));
        // With no bits, the large picture hides.
        camera.sendKeys(0, 0);
        run(200);
        assertEquals(View.GONE, large.getVisibility());
    }

    @Test
    public void wifiSettingsSendSsidThenPasswordThenRestart() throws Exception {
        joinCameraWifi();
        open();
        assertWifiSettingsSent(rig);
    }

    @Test
    public void backStopsTheRecordingAndClosesTheStream() throws Exception {
        joinCameraWifi();
        open();
        assertBackEndsRecordingAndStream(rig, screen.recButton);
    }
}
