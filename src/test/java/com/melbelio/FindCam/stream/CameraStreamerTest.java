/*
 * Runs CameraStreamer against CameraStandIn serving five frame files in turn. setUp starts the
 * camera and calls initModules. It also routes uncaught exceptions from any thread into crashes.
 * open() creates a streamer, connects it and counts the frames it passes on. tearDown undoes this
 * in reverse: it closes and destroys every streamer, calls uninitModules and stops the camera.
 * Tests then check that nothing crashed and that frames kept coming.
 */
package com.melbelio.FindCam.stream;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.melbelio.FindCam.base.UfcApp;
import com.utility.WF_VCodec;
import com.wifi.StreamListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CameraStandIn;

/** CameraStreamer on its own against the camera stand-in, whose frames are four cut-off JPEGs and a whole one in turn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStreamerTest {

    private CameraStandIn camera;
    private final List<CameraStreamer> streamers = new ArrayList<CameraStreamer>();
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 160x120 picture is compressed at quality 90 to get a valid JPEG.
        Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The cut frame keeps only the first 64 bytes of that JPEG.
        File cut = frame("cut.jpg", Arrays.copyOf(jpeg.toByteArray(), 64));
        // Cut frames first, so one reaches each streamer even if the first come before it reads.
        camera = new CameraStandIn(UfcApp.deviceIp, Arrays.asList(cut, cut, cut, cut, frame("whole.jpg", jpeg.toByteArray())),
                UfcApp.devType800W, 0);
        camera.start();
        // The default device type is set to the camera's type before initModules reads it.
        UfcApp.devTypeDefault = UfcApp.devType800W;
        CameraStreamer.initModules();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on streamer threads would not fail the test on their own, so they are
        // collected and checked by the test.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
    }

    @After
    public void tearDown() {
        // The earlier handler is put back first, so later tests do not collect into this list.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Every streamer opened is closed and destroyed here, even when the test failed before its
        // own cleanup.
        for (CameraStreamer streamer : streamers) {
            streamer.closeConnection();
            streamer.destroySession();
        }
        CameraStreamer.uninitModules();
        camera.stop();
    }

    private static File frame(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A streamer connected to the stand-in, counting the JPEG frames it hands on. */
    private CameraStreamer open(final AtomicInteger frames) {
        CameraStreamer streamer = new CameraStreamer();
        streamers.add(streamer);
        streamer.addListener(new StreamListener() {
            public void onResolutionChanged(int width, int height) {
            }

            public void onDataReceived(int type, byte[] data, int len) {
                frames.incrementAndGet();
            }
        });
        // Both calls report success with 0.
        assertEquals(0, streamer.create(null));
        assertEquals(0, streamer.openConnection("http://" + UfcApp.deviceIp + "/ch1"));
        return streamer;
    }

    /**
     * Written on the audio thread and read on the test thread, so it is volatile.
     */
    private volatile boolean played;
    private final ShadowAudioTrack.OnAudioDataWrittenListener sound = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            played = true;
        }
    };

    @Test
    public void aCutFrameFirstAndASecondStreamerWithoutSoundKeepBothPlaying() throws Exception {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener(sound);
        open(first);
        // Waits up to 300 x 10 ms = 3 s for the first audio write.
        for (int i = 0; i < 300 && !played; i++) {
            Thread.sleep(10);
        }
        // The listener is removed before the second streamer opens.
        ShadowAudioTrack.removeAudioDataListener(sound);
        // The first plays the sound; the second plays on without it.
        open(second);
        // One second of streaming; then both counts must be above two, so neither the cut frames
        // nor the shared sound stopped a stream.
        Thread.sleep(1000);
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(first.get() > 2 && second.get() > 2);
    }

    @Test
    public void closingRightAfterOpeningReturns() throws Exception {
        final CountDownLatch held = new CountDownLatch(1);
        // The stand-in's video codec is created under its class lock: holding it keeps the new
        // video thread at its very start while the connection is closed.
        Thread holder = new Thread() {
            public void run() {
                synchronized (WF_VCodec.class) {
                    // The latch ensures the lock is already held before the streamer opens.
                    held.countDown();
                    try {
                        // The lock is held for 500 ms, long enough for the close to run while the
                        // video thread waits.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        holder.start();
        held.await();
        final CameraStreamer streamer = open(new AtomicInteger());
        Thread closer = new Thread() {
            public void run() {
                streamer.closeConnection();
            }
        };
        closer.start();
        // After 3 s a closer that is still alive means closeConnection is stuck waiting on the
        // blocked video thread.
        closer.join(3000);
        assertFalse(closer.isAlive());
    }
}
