// Stands in for the camera SDK's (native, not available) frame header reader.
package com.wifi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 24-byte header WF_NetAPI puts before each frame, little-endian:
 * codec (int, 0), flags (int, 4), timestamp in ms (long, 8), data length (int, 16),
 * header offset inside the data (int, 20).
 * Codecs: 1 stream address, 8 MJPEG, 28 H.264, 65543 G.711 A-law, 86018 AAC.
 * Flags: H.264 0 for a key frame; audio bit 0 channels, bits 1.. sample rate (0 8000, 1 16000, 2 44100).
 */
public class StreamPacket {
    public static final int HEADER_SIZE = 24;

    private ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);

    public void setData(byte[] data) {
        header.clear();
        header.put(data, 0, Math.min(data.length, HEADER_SIZE));
        while (header.hasRemaining()) {
            header.put((byte) 0);
        }
    }

    public int getCodec() {
        return header.getInt(0);
    }

    public int getFlags() {
        return header.getInt(4);
    }

    public long getTimestamp() {
        return header.getLong(8);
    }

    public int getDataLength() {
        return header.getInt(16);
    }

    public int getHeaderOffset() {
        return header.getInt(20);
    }
}
