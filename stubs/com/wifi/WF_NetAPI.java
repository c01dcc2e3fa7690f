// Stands in for the camera SDK's (native, not available) network module: it reads the device's
// HTTP stream, makes the TCP query round trip and keeps the message channel to the device.
package com.wifi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stream: WFNET_Open reads a multipart HTTP stream (parts with Content-Length; image/jpeg and
 * audio/x-alaw-basic, optionally with ";rate=") and hands each part to the FrameListeners as a
 * StreamPacket header followed by the part. Message channel: a TCP link on which each message, both
 * ways, is a little-endian int type, an int length and that many bytes.
 */
public class WF_NetAPI {
    private static final int TIMEOUT = 3000;

    private final List<FrameListener> frameListeners = new ArrayList<FrameListener>();
    private final List<ControlListener> msgListeners = new ArrayList<ControlListener>();
    private final HashMap<Integer, Session> sessions = new HashMap<Integer, Session>();
    private final HashMap<Integer, MsgChannel> channels = new HashMap<Integer, MsgChannel>();
    private int nextHandle = 0;
    private int initCount = 0;

    public synchronized int WFNET_Init() {
        initCount++;
        return 0;
    }

    /** The last Uninit closes the message channels, which have no close of their own. */
    public synchronized int WFNET_Uninit() {
        if (initCount > 0 && --initCount == 0) {
            for (MsgChannel channel : channels.values()) {
                channel.close();
            }
            channels.clear();
        }
        return 0;
    }

    public synchronized int WFNET_Create(int[] handle, int customData) {
        handle[0] = nextHandle++;
        sessions.put(handle[0], new Session(customData));
        return 0;
    }

    public int WFNET_Destroy(int[] handle) {
        WFNET_Close(handle[0]);
        synchronized (this) {
            sessions.remove(handle[0]);
        }
        handle[0] = -1;
        return 0;
    }

    public synchronized int WFNET_SetProperty(int handle, String key, String value) {
        Session session = sessions.get(handle);
        if (session == null) {
            return -1;
        }
        session.properties.put(key, value);
        return 0;
    }

    /** Returns 0 once the stream answers as multipart, -1 for an unknown handle, -2 otherwise. */
    public int WFNET_Open(int handle, String url) {
        Session session;
        synchronized (this) {
            session = sessions.get(handle);
        }
        if (session == null) {
            return -1;
        }
        session.close();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String type = connection.getContentType();
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (connection.getResponseCode() != 200 || !type.startsWith("multipart/") || at < 0) {
                connection.disconnect();
                return -2;
            }
            session.open(connection, type.substring(at + 9).replace("\"", "").trim());
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    public int WFNET_Close(int handle) {
        Session session;
        synchronized (this) {
            session = sessions.get(handle);
        }
        if (session == null) {
            return -1;
        }
        session.close();
        return 0;
    }

    public void regAPIListener(FrameListener listener) {
        synchronized (frameListeners) {
            if (!frameListeners.contains(listener)) {
                frameListeners.add(listener);
            }
        }
    }

    public void unregAPIListener(FrameListener listener) {
        synchronized (frameListeners) {
            frameListeners.remove(listener);
        }
    }

    public void regAPIMsgListener(ControlListener listener) {
        synchronized (msgListeners) {
            if (!msgListeners.contains(listener)) {
                msgListeners.add(listener);
            }
        }
    }

    public void unregAPIMsgListener(ControlListener listener) {
        synchronized (msgListeners) {
            msgListeners.remove(listener);
        }
    }

    /**
     * Sends the request, then reads the reply until the device closes the link or response is
     * full. Returns the reply's length, or -1 when the device cannot be reached or read.
     */
    public int WFNET_TcpMsgSend(String ip, int port, byte[] request, int length, byte[] response, int responseLength) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            socket.getOutputStream().write(request, 0, length);
            InputStream in = socket.getInputStream();
            int total = 0;
            int n;
            while (total < responseLength && (n = in.read(response, total, responseLength - total)) > 0) {
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public int WFNET_MsgCreate(int[] handle, String ip, int port, int timeout) {
        Socket socket = new Socket();
        MsgChannel channel;
        try {
            socket.connect(new InetSocketAddress(ip, port), timeout);
            channel = new MsgChannel(socket);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e1) {
            }
            return -1;
        }
        synchronized (this) {
            handle[0] = nextHandle++;
            channels.put(handle[0], channel);
        }
        channel.start();
        return 0;
    }

    public synchronized int WFNET_MsgSetCallback(int handle, int customData) {
        MsgChannel channel = channels.get(handle);
        if (channel == null) {
            return -1;
        }
        channel.customData = customData;
        return 0;
    }

    public int WFNET_MsgSend(int handle, int type, byte[] data, int length) {
        MsgChannel channel;
        synchronized (this) {
            channel = channels.get(handle);
        }
        if (channel == null) {
            return -1;
        }
        ByteBuffer message = ByteBuffer.allocate(8 + length).order(ByteOrder.LITTLE_ENDIAN);
        message.putInt(type).putInt(length);
        if (length > 0) {
            message.put(data, 0, length);
        }
        try {
            synchronized (channel) {
                channel.out.write(message.array());
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private void deliverFrame(byte[] buf, int customData) {
        FrameListener[] listeners;
        synchronized (frameListeners) {
            listeners = frameListeners.toArray(new FrameListener[0]);
        }
        for (FrameListener listener : listeners) {
            listener.onFrameReceived(buf, buf.length, customData);
        }
    }

    private void deliverReply(int type, byte[] buf, int customData) {
        ControlListener[] listeners;
        synchronized (msgListeners) {
            listeners = msgListeners.toArray(new ControlListener[0]);
        }
        for (ControlListener listener : listeners) {
            listener.onControlReply(type, buf, buf.length, customData);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /** One network handle: its properties and the thread reading its stream. */
    private class Session implements Runnable {
        final int customData;
        final HashMap<String, String> properties = new HashMap<String, String>();
        private HttpURLConnection connection;
        private String boundary;
        private Thread thread;
        private volatile boolean running;

        Session(int customData) {
            this.customData = customData;
        }

        synchronized void open(HttpURLConnection connection, String boundary) {
            this.connection = connection;
            this.boundary = boundary;
            running = true;
            thread = new Thread(this, "WF_NetAPI stream");
            thread.setDaemon(true);
            thread.start();
        }

        void close() {
            Thread reader;
            synchronized (this) {
                running = false;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                reader = thread;
                thread = null;
            }
            if (reader != null && reader != Thread.currentThread()) {
                try {
                    reader.join();
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                DataInputStream in = new DataInputStream(connection.getInputStream());
                String line;
                while (running && (line = readLine(in)) != null) {
                    if (!line.startsWith("--" + boundary)) {
                        continue;
                    }
                    String type = "";
                    int length = -1;
                    while ((line = readLine(in)) != null && line.length() > 0) {
                        int colon = line.indexOf(':');
                        String name = line.substring(0, colon + 1).trim().toLowerCase();
                        if (name.equals("content-type:")) {
                            type = line.substring(colon + 1).trim().toLowerCase();
                        } else if (name.equals("content-length:")) {
                            length = Integer.parseInt(line.substring(colon + 1).trim());
                        }
                    }
                    if (length < 0) {
                        continue;
                    }
                    byte[] buf = new byte[StreamPacket.HEADER_SIZE + length];
                    in.readFully(buf, StreamPacket.HEADER_SIZE, length);
                    int codec;
                    int flags = 0;
                    if (type.startsWith("image/jpeg")) {
                        codec = 8;
                    } else if (type.startsWith("audio/x-alaw-basic")) {
                        codec = 65543;
                        // sample rate index in bits 1.., as the audio flags carry it
                        if (type.contains("rate=16000")) {
                            flags = 1 << 1;
                        } else if (type.contains("rate=44100")) {
                            flags = 2 << 1;
                        }
                    } else {
                        continue;
                    }
                    ByteBuffer header = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
                    header.putInt(codec).putInt(flags).putLong(System.currentTimeMillis() - start)
                            .putInt(length).putInt(0);
                    deliverFrame(buf, customData);
                }
            } catch (Exception e) {
                // the link was closed by WFNET_Close or by the device
            }
        }
    }

    /** One message channel and the thread handing its replies to the ControlListeners. */
    private class MsgChannel extends Thread {
        final Socket socket;
        final OutputStream out;
        volatile int customData = -1;

        MsgChannel(Socket socket) throws IOException {
            super("WF_NetAPI messages");
            setDaemon(true);
            this.socket = socket;
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    int type = header.getInt();
                    byte[] payload = new byte[header.getInt()];
                    in.readFully(payload);
                    deliverReply(type, payload, customData);
                }
            } catch (IOException e) {
                // the link was closed
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
