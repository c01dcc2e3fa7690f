// Stands in for the camera itself (the Wi-Fi inspection camera the app reaches through
// UfcApp.deviceIp), on a loopback address of its own.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera's services:
 * <ul>
 * <li>port 80, GET /ch1: multipart/x-mixed-replace of the given JPEG files in turn, 10 a second,
 * each followed by 100 ms of a 440 Hz tone as G.711 A-law at 8000 Hz;</li>
 * <li>port 54188: the type query (a request whose first byte is 2) is answered with the CPU type
 * and then the camera type, each a little-endian int, and the link closed;</li>
 * <li>port 2001: the key link; {@link #sendKeys} sends 0x55, byte 1, byte 2 and their 8-bit sum,
 * and every byte the app sends is kept ({@link #getKeyBytes});</li>
 * <li>port 8192: the message channel (little-endian int type, int length, payload); message 5 is
 * answered with message 6: the soft-AP SSID in 32 bytes and its password in 32 bytes;</li>
 * <li>port 8001: GET /goform/Wifissid?ssid=, /goform/Wifipasswd?passwd=, /goform/Wifirestart set the
 * soft-AP name and password, are kept ({@link #getSettingsRequests}) and answered "success".</li>
 * </ul>
 * Run: java standin.CameraStandIn address camType cpuType jpeg-file-or-dir...; then each line
 * "byte1 byte2" typed (e.g. 0x01 0x00) is sent as a key packet. It serves until ended.
 */
public class CameraStandIn {
    public static final int STREAM_PORT = 80;
    public static final int SETTINGS_PORT = 8001;
    public static final int TYPE_PORT = 54188;
    public static final int KEY_PORT = 2001;
    public static final int MESSAGE_PORT = 8192;

    private static final int FRAME_MILLIS = 100;
    private static final int AUDIO_RATE = 8000;

    private final String address;
    private final List<byte[]> jpegs = new ArrayList<byte[]>();
    private volatile int camType;
    private volatile int cpuType;
    private volatile String ssid = "CAMERA";
    private volatile String password = "12345678";
    private volatile boolean running;
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final List<Socket> links = new ArrayList<Socket>();
    private final List<Socket> keyLinks = new ArrayList<Socket>();
    private final ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
    private final List<String> settingsRequests = new ArrayList<String>();
    private int framesSent;

    /**
     * address: the loopback address to serve on (127.0.0.10 when null); jpegFiles: the frames;
     * camType, cpuType: the answer to the type query (camera type 0 is a 30W camera).
     */
    public CameraStandIn(String address, List<File> jpegFiles, int camType, int cpuType) throws IOException {
        this.address = address == null ? "127.0.0.10" : address;
        for (File file : jpegFiles) {
            jpegs.add(Files.readAllBytes(file.toPath()));
        }
        this.camType = camType;
        this.cpuType = cpuType;
    }

    public void setTypes(int camType, int cpuType) {
        this.camType = camType;
        this.cpuType = cpuType;
    }

    public void setSoftAp(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    public synchronized void start() throws IOException {
        running = true;
        try {
            serve(STREAM_PORT, new Service() {
                public void handle(Socket socket) throws IOException {
                    serveStream(socket);
                }
            });
            serve(SETTINGS_PORT, new Service() {
                public void handle(Socket socket) throws IOException {
                    serveSettings(socket);
                }
            });
            serve(TYPE_PORT, new Service() {
                public void handle(Socket socket) throws IOException {
                    serveTypeQuery(socket);
                }
            });
            serve(KEY_PORT, new Service() {
                public void handle(Socket socket) throws IOException {
                    serveKeys(socket);
                }
            });
            serve(MESSAGE_PORT, new Service() {
                public void handle(Socket socket) throws IOException {
                    serveMessages(socket);
                }
            });
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        running = false;
        synchronized (this) {
            for (ServerSocket server : servers) {
                closeQuietly(server);
            }
            servers.clear();
        }
        synchronized (links) {
            for (Socket link : links) {
                closeQuietly(link);
            }
            links.clear();
        }
    }

    /**
     * Sends one key packet (0x55, byte1, byte2, checksum) on every open key link; returns how many
     * links it went to.
     */
    public int sendKeys(int byte1, int byte2) {
        byte[] packet = {0x55, (byte) byte1, (byte) byte2, (byte) (0x55 + byte1 + byte2)};
        int sent = 0;
        synchronized (keyLinks) {
            for (Socket link : keyLinks) {
                try {
                    link.getOutputStream().write(packet);
                    sent++;
                } catch (IOException e) {
                    closeQuietly(link);
                }
            }
        }
        return sent;
    }

    /** How many key links (port 2001) are open. */
    public int getKeyLinkCount() {
        synchronized (keyLinks) {
            return keyLinks.size();
        }
    }

    /** Every byte the app has sent on the key links, in order (0x33 opens each link). */
    public byte[] getKeyBytes() {
        synchronized (keyBytes) {
            return keyBytes.toByteArray();
        }
    }

    /** The goform requests received, as path and query, e.g. "/goform/Wifissid?ssid=abcd". */
    public List<String> getSettingsRequests() {
        synchronized (settingsRequests) {
            return new ArrayList<String>(settingsRequests);
        }
    }

    /** How many JPEG frames have been sent on /ch1. */
    public synchronized int getFramesSent() {
        return framesSent;
    }

    private interface Service {
        void handle(Socket socket) throws IOException;
    }

    private void serve(int port, final Service service) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        servers.add(server);
        server.bind(new InetSocketAddress(address, port));
        startThread("stand-in :" + port, new Runnable() {
            public void run() {
                while (running) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    synchronized (links) {
                        links.add(socket);
                    }
                    startThread("stand-in link :" + server.getLocalPort(), new Runnable() {
                        public void run() {
                            try {
                                service.handle(socket);
                            } catch (IOException e) {
                                // the app closed the link, or stop() did
                            } finally {
                                closeQuietly(socket);
                                synchronized (links) {
                                    links.remove(socket);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void serveStream(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        if (!readRequestPath(socket.getInputStream()).equals("/ch1")) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        byte[] audio = new byte[AUDIO_RATE * FRAME_MILLIS / 1000];
        long sample = 0;
        for (int i = 0; running; i++) {
            writePart(out, "image/jpeg", jpegs.get(i % jpegs.size()));
            synchronized (this) {
                framesSent++;
            }
            for (int j = 0; j < audio.length; j++, sample++) {
                audio[j] = alaw((int) (8000 * Math.sin(2 * Math.PI * 440 * sample / AUDIO_RATE)));
            }
            writePart(out, "audio/x-alaw-basic; rate=" + AUDIO_RATE, audio);
            out.flush();
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void writePart(OutputStream out, String type, byte[] data) throws IOException {
        out.write(("--frame\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
    }

    /** G.711 A-law of a 16-bit sample. */
    private static byte alaw(int pcm) {
        int mask = 0xD5;
        pcm >>= 3;
        if (pcm < 0) {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int segment = 0;
        for (int end = 0x1F; segment < 8 && pcm > end; end = (end << 1) | 1) {
            segment++;
        }
        if (segment == 8) {
            return (byte) (0x7F ^ mask);
        }
        int value = (segment << 4) | ((pcm >> (segment < 2 ? 1 : segment)) & 0x0F);
        return (byte) (value ^ mask);
    }

    private void serveSettings(Socket socket) throws IOException {
        String path = readRequestPath(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String query = path.indexOf('?') < 0 ? "" : path.substring(path.indexOf('?') + 1);
        String page = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
        if (page.equals("/goform/Wifissid") && query.startsWith("ssid=")) {
            ssid = URLDecoder.decode(query.substring(5), "UTF-8");
        } else if (page.equals("/goform/Wifipasswd") && query.startsWith("passwd=")) {
            password = URLDecoder.decode(query.substring(7), "UTF-8");
        } else if (!page.equals("/goform/Wifirestart")) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        synchronized (settingsRequests) {
            settingsRequests.add(path);
        }
        System.out.println("stand-in: settings " + path);
        out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 8\r\n\r\nsuccess\n"
                .getBytes(StandardCharsets.US_ASCII));
    }

    /** Reads an HTTP request's head and returns its path, or "" when it is not a GET. */
    private static String readRequestPath(InputStream in) throws IOException {
        String request = readLine(in);
        String line;
        do {
            line = readLine(in);
        } while (line != null && line.length() > 0);
        String[] parts = request == null ? new String[0] : request.split(" ");
        if (parts.length < 2 || !parts[0].equals("GET")) {
            return "";
        }
        return parts[1];
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private void serveTypeQuery(Socket socket) throws IOException {
        byte[] request = new byte[24];
        new DataInputStream(socket.getInputStream()).readFully(request);
        if (request[0] != 2) {
            return;
        }
        ByteBuffer reply = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        reply.putInt(cpuType).putInt(camType);
        socket.getOutputStream().write(reply.array());
    }

    private void serveKeys(Socket socket) throws IOException {
        synchronized (keyLinks) {
            keyLinks.add(socket);
        }
        try {
            InputStream in = socket.getInputStream();
            int c;
            while ((c = in.read()) >= 0) {
                synchronized (keyBytes) {
                    keyBytes.write(c);
                }
                System.out.println("stand-in: key link got 0x" + Integer.toHexString(c));
            }
        } finally {
            synchronized (keyLinks) {
                keyLinks.remove(socket);
            }
        }
    }

    private void serveMessages(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[8];
        while (true) {
            in.readFully(head);
            ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            int type = header.getInt();
            in.readFully(new byte[header.getInt()]);
            if (type == 5) {
                ByteBuffer reply = ByteBuffer.allocate(8 + 64).order(ByteOrder.LITTLE_ENDIAN);
                reply.putInt(6).putInt(64);
                byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
                byte[] secret = password.getBytes(StandardCharsets.UTF_8);
                reply.put(name, 0, Math.min(name.length, 31));
                reply.position(8 + 32);
                reply.put(secret, 0, Math.min(secret.length, 31));
                socket.getOutputStream().write(reply.array());
            }
        }
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 4) {
            System.err.println("usage: CameraStandIn address camType cpuType jpeg-file-or-dir...");
            System.exit(2);
        }
        List<File> files = new ArrayList<File>();
        for (int i = 3; i < args.length; i++) {
            File file = new File(args[i]);
            File[] inside = file.listFiles();
            if (inside == null) {
                files.add(file);
                continue;
            }
            Arrays.sort(inside);
            for (File each : inside) {
                if (each.getName().toLowerCase().matches(".*\\.jpe?g")) {
                    files.add(each);
                }
            }
        }
        CameraStandIn camera = new CameraStandIn(args[0], files, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        camera.start();
        System.out.println("stand-in: camera on " + camera.getAddress() + " with " + files.size() + " frames");
        BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = lines.readLine()) != null) {
            String[] keys = line.trim().split("\\s+");
            if (keys.length == 2) {
                int links = camera.sendKeys(Integer.decode(keys[0]), Integer.decode(keys[1]));
                System.out.println("stand-in: key packet sent on " + links + " link(s)");
            }
        }
        // without input (started in the background) it serves until the process is ended
        Thread.currentThread().join();
    }
}
