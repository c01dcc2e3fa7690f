/*
 * Keeps one shared TCP link to the device at UfcApp.deviceIp, port 2001, and turns its button
 * packets into key events for registered listeners. init opens the socket on a background thread.
 * It then starts a writer that drains sendQueue and a reader that scans for 4-byte packets, and
 * queues the one-byte 0x33 message. Both workers post to mHandler, which decodes valid packets
 * into KEY_* callbacks. A worker's stop message closes the link when its socket is still the
 * current one; isConnected then turns false so the next BaseActivity.onStart can reconnect.
 */
package com.melbelio.FindCam.stream;

import android.os.Handler;
import android.os.Message;

import com.melbelio.FindCam.activity.KeyEventListener;
import com.melbelio.FindCam.base.UfcApp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpClient {
    private static TcpClient instance;
    private WriterThread writerThread;
    private ReaderThread readerThread;
    private OutputStream output;
    private InputStream input;
    private final int port = 2001;
    private Socket socket = null;
    /**
     * Reused for every incoming packet; the handler gets a copy of it as msg.obj.
     */
    private byte[] buffer = new byte[4];
    /**
     * Unbounded; send and init offer to it and only the writer thread takes from it.
     */
    private LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();
    private LinkedList<KeyEventListener> listeners = new LinkedList<KeyEventListener>();
    /**
     * Last lamp and battery bits from a valid packet, each 0 or 1; both stay 0 until the first
     * packet.
     */
    private int lampOn = 0;
    private int batteryLow = 0;

    /**
     * Means "connected or attempting". It is set before the socket opens so repeated onStart calls
     * do not start a second attempt, and cleared when the link is closed or drops.
     */
    private boolean connected = false;
    /**
     * Only getInstance creates it.
     */
    private TcpClient() {

    }

    public void init() {
        // A call while connecting or connected does nothing.
        if (connected) return;
        // Drops anything queued while the link was down, before a new writer starts taking.
        sendQueue.clear();
        connected = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    // Waits at most 3000 ms; a timeout or refusal lands in the catch, which clears
                    // connected so a later init can retry.
                    socket.connect(new InetSocketAddress(UfcApp.deviceIp, port), 3000);
                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                    // Created only after socket, output and input are set, because each worker
                    // captures the current socket in its link field.
                    writerThread = new WriterThread();
                    readerThread = new ReaderThread();
                    writerThread.start();
                    readerThread.start();
                    byte[] msg = new byte[1];
                    msg[0] = 0x33;
                    // Queued right after the writer starts, so it goes out early on the new link.
                    sendQueue.offer(msg);
                    System.out.println("key, TcpMessageUtils.init, mHandler=" + mHandler);
                } catch (Exception e) {
                    connected = false;
                    System.out.println("key, TcpMessageUtils.init, failed to connect");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static TcpClient getInstance() {
        if (instance == null) {
            // The class lock stops two threads that both saw null from building separate
            // instances.
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient();
                }
            }
        }
        return instance;
    }

   public boolean isConnected() {
        return connected;
    }


    public void send(byte[] buffer) {
        synchronized (TcpClient.class) {
            // The array is queued by reference, not copied, so the caller must not change it
            // before it is written. Anything queued while disconnected is discarded by the next
            // init.
            sendQueue.offer(buffer);
        }
    }

    /**
     * Writes queued buffers to the socket in order until quit or a failed write, then reports its
     * own link as stopped.
     */
    class WriterThread extends Thread {
        private boolean running = true;
        // The link this worker serves; its stop message names it, so only that link is released.
        private final Socket link = socket;
        @Override
        public void run() {
            while(running) {
                try {
                    // take() blocks until data arrives; quit() interrupts it so the loop can see
                    // running is false. A failed write stops the writer, which releases the link.
                    byte[] buffer = sendQueue.take();
                    output.write(buffer);
                } catch (Exception e) {
                   e.printStackTrace();
                   break;
                }
            }
            System.out.println("key, WriterThread exited");
            // socket is null once close has run, so a worker stopped by close posts nothing.
            if (mHandler != null && socket != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = link;
                msg.what = MSG_TCP_SOTPED;
                mHandler.sendMessage(msg);
            }
        }

        public void quit() {
            running = false;
            interrupt();
        }
    }

    /**
     * Reads the input one byte at a time and skips bytes until a 0x55 marker. It then reads the
     * next three bytes into the shared buffer as one packet and posts a copy.
     */
    class ReaderThread extends Thread {
        private boolean running = true;
        private final Socket link = socket;
        @Override
        public void run() {
            while(running) {
                try {
                    // 0x55 starts a 4-byte packet
                    int r = input.read();
                    // -1: the device closed the link; the reader stops and the socket is released
                    if (r < 0) break;
                    byte c = (byte)r;
                    if (c == 0x55) {
                        buffer[0] = c;
                        for(int i = 1; i < buffer.length; i++) {
                            buffer[i] = (byte)input.read();
                        }
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.obj = buffer.clone();
                            msg.what = MSG_TCP_DATA;
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // The link failed or was closed: the reader stops instead of reading it again.
                    e.printStackTrace();
                    break;
                }
            }

            System.out.println("key, ReaderThread exited");
            if (mHandler != null && socket != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = link;
                msg.what = MSG_TCP_SOTPED;
                mHandler.sendMessage(msg);
            }
        }

        public void quit() {
            running = false;
            interrupt();
        }
    }



    /**
     * Interrupting the writer wakes it from take(), and closing the socket ends the reader's
     * blocked read. Their stop messages are then ignored, because socket is null or already newer.
     * connected is cleared even if a close throws.
     */
    public void close() {
        try {
            if (writerThread != null) {
                writerThread.quit();
            }
            if (readerThread != null) {
                readerThread.quit();
            }
            if (output != null) {
                 output.close();
                 output = null;
            }
            if (input != null) {
                 input.close();
                 input = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        connected = false;
    }

    public void addListener(KeyEventListener listener) {
        synchronized (listeners) {
            // Null and duplicates are ignored; listeners are called in the order they were added.
            if (listener != null && !listeners.contains(listener)) {
                listeners.addLast(listener);
            }
        }
    }

    public void removeListener(KeyEventListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.isEmpty()) {
                // Removes the first entry identical to the argument; equals is not used.
                for(int i = 0; i < listeners.size(); i++) {
                    if (listeners.get(i) == listener) {
                        listeners.remove(i);
                        break;
                    }
                }
            }
        }
    }

    private void notifyListeners(int keyID, int param) {
        synchronized (listeners) {
            // Listeners run on the handler's thread, in order, while the list lock is held.
            for(int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onKeyEvent(this, keyID, param);
            }
        }
    }

    /**
     * Internal handler codes; the public KEY_* ids below are what listeners receive as keyID.
     */
    private static final int MSG_TCP_DATA = 0x48006;
    private static final int MSG_TCP_SOTPED = 0x48007;

    public static final int KEY_SNAP = 0x48100;
    public static final int KEY_RECORD = 0x48101;
    public static final int KEY_PRV_PAGE = 0x48102;
    public static final int KEY_NEXT_PAGE = 0x48103;
    public static final int KEY_BATTERY_LOW = 0x48104;
    public static final int KEY_DELETE = 0x48105;
    public static final int KEY_CHANGE_PIC = 0x48106;
    public static final int KEY_VIDEO_PAUSE = 0x48107;
    public static final int KEY_LAMP = 0x48108;
    public static final int KEY_DELETE_DOUBLE = 0x48109;
    public static final int KEY_ZOOM_IN = 0x4810A;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that first called
     * getInstance. handleData, close and every listener run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TCP_DATA: {
                        byte[] buf = (byte[]) msg.obj;
                        handleData(buf);
                    }
                    break;
                case MSG_TCP_SOTPED: {
                    System.out.println("key, handle,MSG_TCP_SOTPED");
                        // Only the link that stopped is released, with its other worker; a link
                        // closed before has nothing left, and a newer one stays up.
                        if (msg.obj == socket) {
                            close();
                        }
                    }
                    break;
            }
        }

    };

    private void handleData(byte[] data) {
        // byte 3 is the checksum of bytes 0..2
        byte chk = (byte) (data[0] + data[1] + data[2]);
        if (chk != data[3]) {
            return;
        }
        int key1 = data[1] & 0xff;
        System.out.println("key, doTcpData byte[1]=" + (data[0] & 0xff) +
                ", byte[2]=" + (data[2] & 0xff));
        // Byte 1 is a bit mask, and each set bit fires its own event, so one packet can report
        // several keys: 0x05 fires KEY_SNAP and then KEY_PRV_PAGE.
        if ((key1 & 0x01) == 1) {
            System.out.println("key, snap");
            notifyListeners(KEY_SNAP, 0);
        }
        if ((key1 & 0x02) == 2) {
            System.out.println("key, record");
            notifyListeners(KEY_RECORD, 0);
        }
        if ((key1 & 0x04) == 4) {
            System.out.println( "key, prev page");
            notifyListeners(KEY_PRV_PAGE, 0);
        }
        // Battery is a state, not a press: every valid packet sends KEY_BATTERY_LOW with param 1
        // or 0.
        if ((key1 & 0x08) == 8) {
            System.out.println( "key, battery low");
            batteryLow = 1;
            notifyListeners(KEY_BATTERY_LOW, 1);
        }else {
            batteryLow = 0;
            notifyListeners(KEY_BATTERY_LOW, 0);
        }
        if ((key1 & 0x10) == 16) {
            System.out.println( "key, delete");
            notifyListeners(KEY_DELETE, 0);
        }
        if ((key1 & 0x20) == 32) {
            System.out.println( "key, change pic");
            notifyListeners(KEY_CHANGE_PIC, 0);
        }
        if ((key1 & 0x40) == 64) {
            System.out.println( "key, video pause");
            notifyListeners(KEY_VIDEO_PAUSE, 0);
        }
        if ((key1 & 0x80) == 128) {
            System.out.println( "key, next page");
            notifyListeners(KEY_NEXT_PAGE, 0);
        }
        int key2 = data[2] & 0xff;
        // The lamp works the same way, from bit 0 of byte 2, so listeners get KEY_LAMP on every
        // valid packet.
        if ((key2 & 0x01) == 1) {
            System.out.println( "key, lamp,1");
            lampOn = 1;
            notifyListeners(KEY_LAMP, 1);
        }else {
            lampOn = 0;
            System.out.println( "key, lamp,0");
            notifyListeners(KEY_LAMP, 0);
        }
        if ((key2 & 0x02) == 2) {
            System.out.println( "key, delete double");
            notifyListeners(KEY_DELETE_DOUBLE, 0);
        }
        if ((key2 & 0x04) == 4) {
            System.out.println( "key, zoom in");
            notifyListeners(KEY_ZOOM_IN, 0);
        }
    }

    /**
     * Returns 0 or 1 rather than a boolean: the last value set by handleData.
     */
    public int isBatteryLow() {
        return batteryLow;
    }

    public int getLampState(){
        return lampOn;
    }
}
