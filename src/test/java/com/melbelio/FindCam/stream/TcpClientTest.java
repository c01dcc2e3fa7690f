/*
 * Checks TcpClient end to end, with a ServerSocket at port 2001 acting as the device. The socket
 * accepts the link's connection and writes four-byte packets: 0x55, two data bytes and a checksum.
 * The link's threads hand their results to the main looper, so every write is followed by
 * awaitLinkMessage, which waits for a queued message and runs it under Robolectric. The listener
 * then records each key event. The public static helpers stop the process-wide link and wait for
 * its threads.
 */
package com.melbelio.FindCam.stream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melbelio.FindCam.activity.KeyEventListener;
import com.melbelio.FindCam.base.MountedUfcApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device key link against a raw device socket on the stand-in's loopback address, so that
 * packets with a wrong checksum can be sent too.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {

    private ServerSocket server;
    private Socket device;
    /**
     * Each event is stored as the hex key id, a colon and the param, in the order the listener
     * heard them.
     */
    private final List<String> keys = new ArrayList<String>();
    private final KeyEventListener listener = new KeyEventListener() {
        @Override
        public void onKeyEvent(Object sender, int keyID, int param) {
            keys.add(Integer.toHexString(keyID) + ":" + param);
        }
    };

    /** The link's reader and writer threads that are running now. */
    public static List<Thread> linkThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only live threads whose class is nested in TcpClient count, so Robolectric's and
            // JUnit's threads, and a link's threads that have already ended, are left out.
            if (t.isAlive() && t.getClass().getName().startsWith(TcpClient.class.getName() + "$")) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** Closes the process-wide link, waits for its threads and handles their stop messages. */
    public static void closeLink() throws InterruptedException {
        TcpClient.getInstance().close();
        for (Thread t : linkThreads()) {
            t.join(3000);
        }
        // The threads may post messages while they stop, and this runs them before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the link has handed the main looper a message, then runs it. */
    public static void awaitLinkMessage() throws InterruptedException {
        // Polls every 2 ms for up to 3 s (3,000,000,000 ns) while the looper has nothing queued;
        // if time runs out, idle() runs nothing and the caller's asserts report the miss.
        long end = System.nanoTime() + 3000000000L;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void packet(int b1, int b2, int chk) throws Exception {
        // The checksum is the low byte of the sum of the first three bytes: 0x55 + 0xA5 + 0x05 =
        // 0xFF, and one more gives 0x100, which the byte cast sends as 0x00.
        device.getOutputStream().write(new byte[]{0x55, (byte) b1, (byte) b2, (byte) chk});
        awaitLinkMessage();
    }

    @After
    public void tearDown() throws Exception {
        // The link is a singleton, so the listener must be removed or it would stay registered in
        // later tests.
        TcpClient.getInstance().removeListener(listener);
        closeLink();
        if (device != null) {
            device.close();
        }
        server.close();
    }

    /** Opens the link to the device socket; returns the link's new reader and writer threads. */
    private List<Thread> open() throws Exception {
        server = new ServerSocket();
        // Reuse lets each test bind port 2001 again while an earlier test's connection is still in
        // TIME_WAIT.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(MountedUfcApp.STAND_IN_IP, 2001));
        // A link that never connects fails the test after 3 s instead of hanging it.
        server.setSoTimeout(3000);
        TcpClient.getInstance().addListener(listener);
        // Threads already alive before init are subtracted, so only the two this init started are
        // returned.
        List<Thread> earlier = linkThreads();
        TcpClient.getInstance().init();
        device = server.accept();
        device.setSoTimeout(3000);
        // The link's first byte to the device is 0x33, and reading it shows the connection is up
        // before the threads are counted.
        assertEquals(0x33, device.getInputStream().read());
        List<Thread> threads = linkThreads();
        threads.removeAll(earlier);
        assertEquals(2, threads.size());
        return threads;
    }

    @Test
    public void dropsBadChecksumMapsEachBitAndCloseEndsBothThreads() throws Exception {
        List<Thread> threads = open();
        TcpClient client = TcpClient.getInstance();

        // A checksum off by one must be dropped without any key event.
        packet(0xA5, 0x05, 0x55 + 0xA5 + 0x05 + 1);
        assertEquals(new ArrayList<String>(), keys);

        packet(0xA5, 0x05, 0x55 + 0xA5 + 0x05);
        assertEquals(Arrays.asList("48100:0", "48102:0", "48104:0", "48106:0", "48103:0", "48108:1", "4810a:0"), keys);
        assertEquals(1, client.getLampState());
        assertEquals(0, client.isBatteryLow());

        // Cleared so the next assertion holds only the second packet's events.
        keys.clear();
        packet(0x5A, 0x02, 0x55 + 0x5A + 0x02);
        assertEquals(Arrays.asList("48101:0", "48104:1", "48105:0", "48107:0", "48108:0", "48109:0"), keys);
        assertEquals(0, client.getLampState());
        assertEquals(1, client.isBatteryLow());

        client.close();
        for (Thread t : threads) {
            t.join(3000);
            assertFalse(t.isAlive());
        }
        // -1 is end of stream: close shut the link's socket as well as its threads.
        assertEquals(-1, device.getInputStream().read());
    }

    @Test
    public void oneLinkAtATimeBurstArrivesWholeAndAResetLinkIsReleased() throws Exception {
        List<Thread> threads = open();
        // A second init while the link is up must not connect again, so the 500 ms accept has to
        // time out.
        TcpClient.getInstance().init();
        server.setSoTimeout(500);
        try {
            server.accept().close();
            fail("a second link was opened while one is up");
        } catch (SocketTimeoutException expected) {
        }

        // Two valid packets in one write (0x55+0x01+0x00=0x56, 0x55+0x00+0x04=0x59) check that the
        // reader splits a burst into whole packets.
        device.getOutputStream().write(new byte[]{0x55, 0x01, 0x00, 0x56, 0x55, 0x00, 0x04, 0x59});
        // The six events may arrive in more than one looper message, so up to five waits are made.
        for (int i = 0; i < 5 && keys.size() < 6; i++) {
            awaitLinkMessage();
        }
        assertEquals(Arrays.asList("48100:0", "48104:0", "48108:0", "48104:0", "48108:0", "4810a:0"), keys);

        // Linger on with timeout 0 makes close reset the connection instead of ending it normally,
        // so the link must notice the reset and release itself.
        device.setSoLinger(true, 0);
        device.close();
        awaitLinkMessage();
        for (Thread t : threads) {
            t.join(3000);
            assertFalse(t.isAlive());
        }
        assertFalse(TcpClient.getInstance().isConnected());
    }
}
