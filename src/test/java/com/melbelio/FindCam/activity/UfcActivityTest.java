/*
 * Drives the 800W live screen end to end under Robolectric against a CameraStandIn that serves two
 * JPEG frames, records key-link bytes and Wi-Fi settings requests, and can press device keys. Each
 * test builds a Rig before anything opens, so the line type is set before the screen starts. The
 * Rig opens the home screen, clicks through to the live screen and, on teardown, shuts the screen,
 * the key links and the camera in that order. Time advances through run(), which keeps the paused
 * main looper in step with the real-time threads that stream and record. The static helpers and
 * assertions are shared with the 30W test.
 */
package com.melbelio.FindCam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.CameraStreamer;
import com.melbelio.FindCam.stream.SocketClient;
import com.melbelio.FindCam.stream.TcpClientTest;
import com.melbelio.FindCam.view.WFImageView;
import com.melbelio.FindCam.view.WFSurfaceView;
import com.melbelio.qiaozhi2.R;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CameraStandIn;

/**
 * The 800W live view, opened from MainActivity's item_2 against the camera stand-in. The helpers
 * here serve UfcActivity0Test too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UfcActivityTest {

    /** One test's camera stand-in, the live screen opened against it and the sound the app plays. */
    static class Rig<T extends Activity> implements ShadowAudioTrack.OnAudioDataWrittenListener {
        final CameraStandIn camera;
        /**
         * Running sum of the byte lengths of every AudioTrack write since the Rig registered
         * itself. It is atomic because the listener may be called from whichever thread writes the
         * track.
         */
        final AtomicInteger audioBytes = new AtomicInteger();
        /**
         * Stays null until open() runs, which is why close() checks it.
         */
        ActivityController<T> live;

        /**
         * Starts a camera of the line's type with two 160x120 frames: red or blue in the middle, a
         * white ring from 20% to 30% of each side and a black border, so the zoom shows at the corner.
         */
        Rig(int camType) throws Exception {
            // Written before the camera or any screen exists, so the app reads this line's type
            // when the home screen opens.
            UfcApp.devTypeDefault = camType;
            List<File> frames = new ArrayList<File>();
            int[] colors = {Color.RED, Color.BLUE};
            for (int i = 0; i < colors.length; i++) {
                Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(picture);
                canvas.drawColor(Color.BLACK);
                // Clips intersect, so this draws white on 32..128 by 24..96, which is 20% to 80%
                // of 160 by 120, and leaves the black border outside it.
                canvas.clipRect(32, 24, 128, 96);
                canvas.drawColor(Color.WHITE);
                // Narrows the clip to 48..112 by 36..84, which is 30% to 70%. The white left
                // between the two clips is the ring, and the pixel at (80, 60) falls in the
                // coloured middle.
                canvas.clipRect(48, 36, 112, 84);
                canvas.drawColor(colors[i]);
                // Named frame0.jpg and frame1.jpg in the cache dir, so each test rewrites the same
                // two files.
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame" + i + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();
                frames.add(file);
            }
            // Built after the frames are written and started before any screen opens, so the app
            // finds the camera as soon as it connects.
            camera = new CameraStandIn(UfcApp.deviceIp, frames, camType, 0);
            camera.start();
            // The listener list is static across Robolectric. close() removes this Rig so that its
            // count never includes another test's sound.
            ShadowAudioTrack.addAudioDataListener(this);
        }

        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            audioBytes.addAndGet(data.length);
        }

        /** Clicks item_2 on the home screen and opens the live screen it starts over it. */
        T open(Class<? extends Activity> homeScreen, Class<T> screen) throws InterruptedException {
            // setup() runs create, start and resume, so item_2 can be clicked at once.
            ActivityController<? extends Activity> home = Robolectric.buildActivity(homeScreen).setup();
            home.get().findViewById(R.id.item_2).performClick();
            // getNextStartedActivity removes the intent it returns, so later checks on the home
            // screen see only newer starts.
            Intent started = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
            live = Robolectric.buildActivity(screen, started).setup();
            // Pauses and stops the home screen as Android would when the live screen covers it.
            home.pause().stop();
            // Gives the stream 400 ms to connect and deliver frames and sound before the test
            // looks.
            run(400);
            return live.get();
        }

        /** Closes the screen if the test did not, then both key links, then the camera. */
        void close() throws InterruptedException {
            ShadowAudioTrack.removeAudioDataListener(this);
            try {
                // The back-button test destroys the screen itself, and destroying it twice would
                // fail.
                if (live != null && !live.get().isDestroyed()) {
                    live.pause().stop().destroy();
                }
            } finally {
                // Runs from finally, so the links and the camera are shut even when tearing down
                // the screen throws. The next test's Rig then starts with none of them still open.
                TcpClientTest.closeLink();
                SocketClient.getInstance().close();
                camera.stop();
            }
        }
    }

    /** Puts the host on the camera's Wi-Fi: a Wi-Fi link whose gateway is the camera. */
    static void joinCameraWifi() {
        Context app = RuntimeEnvironment.getApplication();
        // Without a connected Wi-Fi network the app opens no stream, which is what the off-network
        // test relies on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        String[] ip = UfcApp.deviceIp.split("\\.");
        for (int i = 0; i < 4; i++) {
            dhcp.gateway |= Integer.parseInt(ip[i]) << (8 * i);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Lets ms of real time pass, running the main looper on a clock kept with it. */
    static void run(long ms) throws InterruptedException {
        // Takes ms/10 steps of 10 ms each, so run(400) sleeps 40 times. Background threads get
        // real time while the looper's clock moves by the same amount.
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The bytes the app has sent on the camera's key link, as hex. */
    static String sent(CameraStandIn camera) {
        StringBuilder text = new StringBuilder();
        for (byte b : camera.getKeyBytes()) {
            // Masking to 0..255 gives two lowercase digits per byte, so 0xaa reads " aa". Every
            // byte starts with a space, which lets callers match " aa 55" with endsWith.
            text.append(String.format(" %02x", b & 0xff));
        }
        return text.toString();
    }

    /** The files in UfcApp.rootDir whose names end with ext. */
    static List<File> media(String ext) {
        List<File> found = new ArrayList<File>();
        // Returns the files in the order listFiles gives; callers take get(0) only where one file
        // is expected.
        for (File file : new File(UfcApp.rootDir).listFiles()) {
            if (file.getName().endsWith(ext)) {
                found.add(file);
            }
        }
        return found;
    }

    /** The size of the picture a file holds, as "WxH". */
    static String pictureSize(File file) {
        // Decodes the whole file, which works for .thm pictures as well as .jpg ones.
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        return picture.getWidth() + "x" + picture.getHeight();
    }

    /** The video frames in an .mp4. */
    static int mp4Frames(File file) throws Exception {
        SeekableByteChannel in = NIOUtils.readableChannel(file);
        try {
            // Counts the samples of the video track only, one nextFrame call per frame until it
            // returns null.
            DemuxerTrack track = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
            int frames = 0;
            while (track.nextFrame() != null) {
                frames++;
            }
            return frames;
        } finally {
            in.close();
        }
    }

    /** The resource an image button (or else the background) was made from. */
    static int look(View view) {
        // Robolectric keeps the id each drawable was inflated from, so a button's state can be
        // read as a drawable resource id.
        Drawable shown = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        return shadowOf(shown).getCreatedFromResId();
    }

    static void assertShowsFramesAndSound(Rig<?> rig, WFImageView view) {
        // The last frame shown must be the camera's 160-wide picture. Its centre must be strongly
        // red or blue, from either frame, and the app must have written some sound.
        Bitmap frame = view.getLastFrame();
        assertEquals(160, frame.getWidth());
        int middle = frame.getPixel(80, 60);
        assertTrue(Color.red(middle) > 200 || Color.blue(middle) > 200);
        assertTrue(rig.audioBytes.get() > 0);
    }

    /** Fills the Wi-Fi popup that BtnSetting opened and presses OK. */
    static void submitWifi(String ssid, String pwd, String confirm) {
        // Reads the latest popup the application showed, so it must run after BtnSetting has
        // opened the Wi-Fi popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.EtSsid)).setText(ssid);
        ((EditText) popup.findViewById(R.id.EtNewPwd)).setText(pwd);
        ((EditText) popup.findViewById(R.id.EtConfirmPwd)).setText(confirm);
        popup.findViewById(R.id.BtnOk).performClick();
    }

    static void assertWifiSettingsSent(Rig<?> rig) throws InterruptedException {
        rig.live.get().findViewById(R.id.BtnSetting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        run(100);
        // The three fields and both buttons show whole, each button's word on one line.
        for (int id : new int[]{R.id.EtSsid, R.id.EtNewPwd, R.id.EtConfirmPwd, R.id.BtnCancel, R.id.BtnOk}) {
            // getLocalVisibleRect is true if any part shows; the equal width also rules out a
            // field or button clipped at the side.
            View shown = popup.getContentView().findViewById(id);
            Rect visible = new Rect();
            assertTrue(shown.getLocalVisibleRect(visible));
            assertEquals(shown.getWidth(), visible.width());
            assertTrue(!(shown instanceof Button) || ((Button) shown).getLineCount() == 1);
        }
        // The '#' and '+' let the test check that the app URL-encodes values, as %23 and %2B in
        // the expected requests.
        submitWifi("Clinic#1", "pass+1234", "pass+1234");
        // Waits 2 s for the three requests to finish and the success toast to appear.
        run(2000);
        assertEquals("Success!please restart this app.", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        // The camera must receive the SSID first, then the password, then the restart.
        assertEquals(Arrays.asList("/goform/Wifissid?ssid=Clinic%231", "/goform/Wifipasswd?passwd=pass%2B1234",
                "/goform/Wifirestart"), rig.camera.getSettingsRequests());
        assertEquals("Clinic#1", rig.camera.getSsid());
        assertEquals("pass+1234", rig.camera.getPassword());
    }

    /**
     * Starts a recording with the button, watches the counter and the blinking button, and stops
     * it with the device's record key: an .mp4 of the frames and a .thm picture are left.
     */
    static void assertRecords(Rig<?> rig, View recButton, TextView counter, int blinkOn, int blinkOff) throws Exception {
        recButton.performClick();
        List<Integer> looks = new ArrayList<Integer>();
        // Samples the button's drawable every 100 ms for 1.6 s, which must cover both blink
        // states.
        for (int i = 0; i < 16; i++) {
            run(100);
            looks.add(look(recButton));
        }
        assertTrue(looks.contains(blinkOn) && looks.contains(blinkOff));
        assertNotEquals("00:00:00", counter.getText().toString());
        // First argument 0x02 is the key the test expects to stop the recording. After 300 ms the
        // last bytes sent must be aa 55, and the files must be written.
        rig.camera.sendKeys(0x02, 0);
        run(300);
        assertTrue(sent(rig.camera).endsWith(" aa 55"));
        // At least 10 frames after 1.6 s of recording.
        assertTrue(mp4Frames(media(".mp4").get(0)) >= 10);
        // The .thm must be a full 160x120 frame, not a scaled thumbnail.
        assertEquals("160x120", pictureSize(media(".thm").get(0)));
    }

    static void assertBackEndsRecordingAndStream(Rig<?> rig, View recButton) throws Exception {
        recButton.performClick();
        run(500);
        rig.live.get().findViewById(R.id.BtnBack).performClick();
        // Back only finishes the screen, so the test drives pause, stop and destroy itself, as
        // Android would.
        assertTrue(rig.live.get().isFinishing());
        rig.live.pause().stop().destroy();
        run(300);
        assertTrue(sent(rig.camera).endsWith(" aa 55"));
        // Any live thread whose class name starts with "CameraStreamer$", a nested class of
        // CameraStreamer, means the stream kept running.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.isAlive() && t.getClass().getName().startsWith(CameraStreamer.class.getName() + "$"));
        }
        // The camera's frame count must not grow over a further 300 ms once the screen is gone.
        int frames = rig.camera.getFramesSent();
        run(300);
        assertEquals(frames, rig.camera.getFramesSent());
        assertTrue(mp4Frames(media(".mp4").get(0)) > 0);
    }

    /**
     * A fresh Rig is built for every test; camera and screen are shortcuts into it.
     */
    private Rig<UfcActivity> rig;
    private CameraStandIn camera;
    private UfcActivity screen;

    @Before
    public void setUp() throws Exception {
        rig = new Rig<UfcActivity>(UfcApp.devType800W);
        camera = rig.camera;
    }

    @After
    public void tearDown() throws InterruptedException {
        rig.close();
    }

    private void open() throws InterruptedException {
        screen = rig.open(MainActivity.class, UfcActivity.class);
    }

    /** The picture a thumbnail shows, or null. */
    private Bitmap thumbnail(int i) {
        Drawable shown = screen.picButtons[i].getDrawable();
        // Null means the slot is empty; any picture set is taken to be a BitmapDrawable.
        return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
    }

    private void touch(View view, int action, long time) {
        // Every event shares down time 0 and sits at (10, 10) in the view, so only the event time
        // and action vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, 10, 0));
    }

    /** What the live image shows at its top left corner: k black border, w white ring, c the middle. */
    private char cornerOfImage() {
        // Draws the view as laid out, zoom included, rather than reading the last decoded frame.
        Bitmap shot = Bitmap.createBitmap(screen.imageView.getWidth(), screen.imageView.getHeight(), Bitmap.Config.ARGB_8888);
        screen.imageView.draw(new Canvas(shot));
        // Samples 2% in from the top left. Unzoomed that falls in the black border; as the zoom
        // grows it moves into the ring and then the middle.
        int pixel = shot.getPixel(shot.getWidth() / 50, shot.getHeight() / 50);
        // Only white has high green, since the red and blue middles have none. So green above 200
        // means the ring, a high red-plus-blue means the middle, and anything else is the black
        // border.
        return Color.green(pixel) > 200 ? 'w' : Color.red(pixel) + Color.blue(pixel) > 200 ? 'c' : 'k';
    }

    @Test
    public void showsTheCamerasFramesAndPlaysItsSound() throws Exception {
        joinCameraWifi();
        open();
        assertShowsFramesAndSound(rig, screen.imageView);
    }

    @Test
    public void surfaceViewMadeInCodeTakesATouch() {
        WFSurfaceView view = new WFSurfaceView(RuntimeEnvironment.getApplication());
        // A view built in code, not inflated, must still handle a touch without throwing.
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void offTheCamerasNetworkNothingOpensAndShotAndRecordWait() throws Exception {
        // No joinCameraWifi here, so the app sees no Wi-Fi link to the camera.
        open();
        screen.shotButton.performClick();
        screen.recButton.performClick();
        run(300);
        assertEquals(0, camera.getFramesSent());
        // The latest toast is the shot button's loading message; the record button must not start
        // a recording either.
        assertEquals("视频加载中......", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.recording);
        assertEquals(0, media(".jpg").size() + media(".mp4").size());
    }

    @Test
    public void startsAgainAtOnceWhileTheStreamHasNotBegun() throws Exception {
        open();
        rig.live.pause().stop();
        long began = System.currentTimeMillis();
        rig.live.restart();
        assertTrue(System.currentTimeMillis() - began < 500);
    }

    @Test
    public void snapshotsByButtonAndKeyFillThumbnailsAndCompareShowsThem() throws Exception {
        joinCameraWifi();
        open();
        screen.shotButton.performClick();
        // The button saves at once and toasts on the main thread, before any time passes.
        assertEquals("图片保存成功.", ShadowToast.getTextOfLatestToast());
        run(1000);
        // Key 0x01 in the first argument takes the second snapshot, so button and key each add one
        // .jpg.
        camera.sendKeys(0x01, 0);
        run(700);
        assertEquals(2, media(".jpg").size());
        // Names are 14 digits, a yyyyMMddHHmmss-style stamp.
        assertTrue(media(".jpg").get(0).getName().matches("\\d{14}\\.jpg"));
        assertEquals("160x120", pictureSize(media(".jpg").get(0)));
        // 1.tmp is the second thumbnail's copy, so the second slot shows a picture and the third
        // stays empty.
        assertTrue(new File(UfcApp.snapDir, "1.tmp").exists());
        assertNotNull(thumbnail(1));
        assertNull(thumbnail(2));

        screen.findViewById(R.id.BtnCompare).performClick();
        // Reading this intent removes it, so the next read gets the one key 0x20 starts.
        assertEquals(Browse4Pics.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        camera.sendKeys(0x20, 0);
        run(300);
        Browse4Pics pics = Robolectric.buildActivity(Browse4Pics.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) pics.findViewById(R.id.large_image2)).getDrawable());
    }

    @Test
    public void picLibOpensThePhotoOrVideoChoiceAndTheCompareKeyOpensAndClosesTheCompareScreen() throws Exception {
        open();
        screen.findViewById(R.id.BtnPicLib).performClick();
        assertEquals(BrowseSelActivity.class.getName(), LoginActivityTest.nextScreen(screen).getComponent().getClassName());

        // Key 0x20 opens the compare screen while the live screen runs.
        camera.sendKeys(0x20, 0);
        run(300);
        Intent compare = LoginActivityTest.nextScreen(screen);
        assertEquals(Browse4Pics.class.getName(), compare.getComponent().getClassName());
        Browse4Pics pics = Robolectric.buildActivity(Browse4Pics.class, compare).setup().get();
        // With the live screen stopped and the compare screen up, the same key must close it and
        // start nothing new.
        rig.live.pause().stop();
        camera.sendKeys(0x20, 0);
        run(300);
        assertTrue(pics.isFinishing());
        assertNull(LoginActivityTest.nextScreen(screen));
    }

    @Test
    public void thumbnailDoubleTapZoomsAndDraggedAwayIsDeletedWithTheRestMovingDown() throws Exception {
        joinCameraWifi();
        open();
        screen.shotButton.performClick();
        run(1000);
        screen.shotButton.performClick();
        run(700);
        // The second snapshot sits in slot 1, and these bytes must later be found in slot 0.
        byte[] second = Files.readAllBytes(new File(UfcApp.snapDir, "1.tmp").toPath());

        View pic1 = screen.picButtons[0];
        // Two downs 50 ms apart on the first thumbnail count as a double tap and open the zoom
        // screen.
        touch(pic1, MotionEvent.ACTION_DOWN, 0);
        touch(pic1, MotionEvent.ACTION_DOWN, 50);
        assertEquals(BrowseZoomPics.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A down held 600 ms before moving, which the test expects to start dragging the
        // thumbnail.
        touch(pic1, MotionEvent.ACTION_DOWN, 1000);
        touch(pic1, MotionEvent.ACTION_MOVE, 1600);
        // As on a phone: the start and the end (which has no position) reach all four thumbnails.
        View window = screen.getWindow().getDecorView();
        // Sent through the decor view so that every thumbnail gets both events.
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        // After the first thumbnail is dragged away, the second moves into slot 0 and slot 1 is
        // emptied.
        assertArrayEquals(second, Files.readAllBytes(new File(UfcApp.snapDir, "0.tmp").toPath()));
        assertFalse(new File(UfcApp.snapDir, "1.tmp").exists());
        assertNotNull(thumbnail(0));
        assertNull(thumbnail(1));
    }

    @Test
    public void recordsByButtonAndKeyTurningTheLampOn() throws Exception {
        joinCameraWifi();
        open();
        // Holds the bytes sent at open, so exactly what recording adds can be checked.
        String opened = sent(camera);
        assertRecords(rig, screen.recButton, screen.recTimeText, R.drawable.video_p, R.drawable.video_n);
        // Recording by button adds 66, then aa 55 when the key stops it.
        assertEquals(opened + " 66 aa 55", sent(camera));

        // Key 0x02 now starts a recording, and 0x01 stops it without saving a snapshot.
        camera.sendKeys(0x02, 0);
        run(300);
        assertTrue(screen.recording);
        camera.sendKeys(0x01, 0);
        run(300);
        assertFalse(screen.recording);
        assertEquals(0, media(".jpg").size());
    }

    @Test
    public void freezeStopsFramesAndRefusesSnapshotsUntilPressedAgain() throws Exception {
        joinCameraWifi();
        open();
        screen.pauseButton.performClick();
        assertEquals(R.drawable.ding_ge_lock, look(screen.pauseButton));
        screen.imageView.getFps();
        // Frozen frames must bring the measured rate to 0 over 400 ms.
        run(400);
        assertEquals(0, screen.imageView.getFps());
        screen.shotButton.performClick();
        assertEquals("视频定格中，不能拍照.", ShadowToast.getTextOfLatestToast());
        // Key 0x40 in the first argument unfreezes, just as pressing the button again would.
        camera.sendKeys(0x40, 0);
        run(400);
        assertEquals(R.drawable.ding_ge, look(screen.pauseButton));
        assertTrue(screen.imageView.getFps() > 0);
        assertEquals(0, media(".jpg").size());
    }

    @Test
    public void lampOnAtOpenBatteryIconAndZoomKeySteps() throws Exception {
        joinCameraWifi();
        open();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.JT).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.MD).getVisibility());
        // 66 is among the bytes sent when the screen opened.
        assertTrue(sent(camera).contains("66"));

        View battery = screen.findViewById(R.id.dianchi);
        // 0x08 in the first argument shows the battery icon with a running animation; 0 hides it
        // and clears the animation.
        camera.sendKeys(0x08, 0);
        run(200);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertNotNull(battery.getAnimation());
        camera.sendKeys(0, 0);
        run(200);
        assertEquals(View.INVISIBLE, battery.getVisibility());
        assertNull(battery.getAnimation());

        String zooms = "" + cornerOfImage();
        for (int i = 0; i < 3; i++) {
            // 0x04 in the second argument is one zoom step. Four readings give kwck: three steps
            // go from the border to the ring to the middle, and the third wraps back to the
            // unzoomed view.
            camera.sendKeys(0, 0x04);
            run(400);
            zooms += cornerOfImage();
        }
        assertEquals("kwck", zooms);
    }

    @Test
    public void wifiSettingsSendSsidThenPasswordThenRestart() throws Exception {
        joinCameraWifi();
        open();
        assertWifiSettingsSent(rig);
    }

    @Test
    public void wifiSettingsRefuseBadInputWithItsMessage() throws Exception {
        joinCameraWifi();
        open();
        screen.findViewById(R.id.BtnSetting).performClick();
        // Each row is SSID, password and confirmation, then the toast expected. "abc" is 3
        // characters, one short of the 4 required.
        String[][] cases = {
                {"abc", "pass1234", "pass1234", "SSID must be at least 4 characters and a maximum of 16 characters"},
                {"Clinic1", "abc", "abc", "Passwords must be at least 4 characters and a maximum of 16 characters"},
                {"Clinic1", "pass1234", "pass12345", "Passwords don't match"},
                {"Clinic 1", "pass1234", "pass1234", "Cannot contain spaces"},
        };
        for (String[] c : cases) {
            submitWifi(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        run(300);
        // No refused form may reach the camera, even after time has passed.
        assertEquals(0, camera.getSettingsRequests().size());
    }

    @Test
    public void backStopsTheRecordingAndClosesTheStream() throws Exception {
        joinCameraWifi();
        open();
        assertBackEndsRecordingAndStream(rig, screen.recButton);
    }
}
