/*
 * Keeps one TCP link to UfcApp.deviceIp on port 2001 for the whole process. connect() starts a
 * connecting thread, which on success starts a writer and a reader that share one socket and one
 * queue; send() only enqueues. The socket, the queue and the handler are shared under the instance
 * lock, and every post first checks that its link is still the current one. close() and a dropped
 * link both end a link by queuing CLOSE, and the writer's close of the socket then stops the
 * reader.
 */
package com.melbelio.FindCam.stream;

import android.os.Handler;

import com.melbelio.FindCam.base.UfcApp;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide TCP link of the 30W live view. A writer thread drains the link's send queue and a
 * reader thread hands each 4-byte packet (starting 0x55) to the handler as MSG_SOCKET_DATA, with its
 * own copy of the bytes.
 */
public class SocketClient {
    private static SocketClient instance;
    private final int port = 2001;
    /**
     * The current link; null while connecting, after close() and after the link dropped.
     */
    private Socket socket = null;
    /**
     * Queue of the current connect() call; send() adds to it, its writer thread drains it.
     */
    private LinkedBlockingQueue<byte[]> sendQueue = null;
    private Handler mHandler = null;

    /**
     * Queued by close(): the writer closes the socket once what was queued before it is written.
     */
    private static final byte[] CLOSE = new byte[0];

    /**
     * Message.what codes; a receiving handler has to compare against these same values.
     */
    private static final int MSG_SOCKET_CONNECTED = 0x48004;
    private static final int MSG_SOCKET_DROPPED = 0x48005;
    private static final int MSG_SOCKET_DATA = 0x48006;

    private SocketClient() {

    }

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    /**
     * Connects in the background; handler gets MSG_SOCKET_CONNECTED once the link is up.
     */
    public synchronized void connect(Handler handler) {
        // While a connect is still pending, socket is null as well, so drop(null) still retires
        // that pending queue, and the connecting thread then discards its new socket.
        drop(socket);
        mHandler = handler;
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
        sendQueue = queue;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket link = new Socket();
                    // Waits up to 3000 ms. On failure the handler hears nothing, and this queue
                    // stays current and keeps taking send() bytes until the next connect() or
                    // close().
                    link.connect(new InetSocketAddress(UfcApp.deviceIp, port), 3000);
                    synchronized (SocketClient.this) {
                        // closed or connected again meanwhile
                        if (sendQueue != queue) {
                            link.close();
                            return;
                        }
                        socket = link;
                        // Posted under the lock and before the reader starts, so CONNECTED always
                        // reaches the handler ahead of this link's data.
                        post(link, MSG_SOCKET_CONNECTED, null);
                    }
                    new WriterThread(link, queue).start();
                    new ReaderThread(link).start();
                } catch (Exception e) {
                    System.out.println("SocketClient.connect, failed to connect");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public synchronized void send(byte[] buffer) {
        if (sendQueue != null) {
            sendQueue.offer(buffer);
        }
    }

    /**
     * Stops messages to the handler; the socket closes after the bytes already sent are written.
     */
    public synchronized void close() {
        mHandler = null;
        drop(socket);
    }

    /**
     * Ends the current link (or the pending connect when link and socket are both null).
     */
    private synchronized void drop(Socket link) {
        // Only the current link can be dropped, so a late call from an old reader does nothing;
        // after this, send() drops its bytes until the next connect().
        if (link == socket && sendQueue != null) {
            socket = null;
            sendQueue.offer(CLOSE);
            sendQueue = null;
        }
    }

    private synchronized void post(Socket link, int what, Object obj) {
        // Uses the same lock close() takes, so once close() returns no further message is posted.
        if (link == socket && mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(what, obj));
        }
    }

    class WriterThread extends Thread {
        private Socket link;
        private LinkedBlockingQueue<byte[]> queue;

        WriterThread(Socket link, LinkedBlockingQueue<byte[]> queue) {
            this.link = link;
            this.queue = queue;
        }

        @Override
        public void run() {
            try {
                OutputStream output = link.getOutputStream();
                while (true) {
                    byte[] buffer = queue.take();
                    // Compared by identity, so an empty array passed to send() is written as
                    // nothing rather than ending the link.
                    if (buffer == CLOSE) break;
                    output.write(buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Also reached after a write error; closing the socket makes the reader's blocked
                // read fail and end.
                link.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("SocketClient, WriterThread exited");
        }
    }

    /**
     * Reads byte by byte until 0x55, then takes the next 3 bytes as the rest of the packet. The
     * end of the stream or a read error ends the link.
     */
    class ReaderThread extends Thread {
        private Socket link;

        ReaderThread(Socket link) {
            this.link = link;
        }

        @Override
        public void run() {
            try {
                DataInputStream input = new DataInputStream(link.getInputStream());
                int c;
                // Bytes before 0x55 are skipped, so 01 55 0A 0B 0C yields 55 0A 0B 0C. If the
                // stream ends mid-packet, readFully throws EOFException into the catch.
                while ((c = input.read()) >= 0) {
                    if (c == 0x55) {
                        byte[] packet = new byte[4];
                        packet[0] = (byte) c;
                        input.readFully(packet, 1, 3);
                        post(link, MSG_SOCKET_DATA, packet);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("SocketClient, ReaderThread exited");
            // Reported only while this link is still current, so an end caused by close() or a
            // newer connect() stays silent.
            post(link, MSG_SOCKET_DROPPED, null);
            drop(link);
        }
    }
}
