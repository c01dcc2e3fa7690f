// Stands in for the camera SDK's (native, not available) audio decoder: G.711 A-law (by a table)
// and AAC (handed on to jcodec's AACDecoder) to 16-bit little-endian PCM.
package com.utility;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class WF_ACodec {
    /** 16-bit sample of each A-law byte (ITU-T G.711). */
    static final short[] ALAW = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            int a = i ^ 0x55;
            int t = (a & 0x0f) << 4;
            int segment = (a & 0x70) >> 4;
            if (segment == 0) {
                t += 8;
            } else {
                t = (t + 0x108) << (segment - 1);
            }
            ALAW[i] = (short) ((a & 0x80) != 0 ? t : -t);
        }
    }

    private static final HashMap<Integer, Decoder> decoders = new HashMap<Integer, Decoder>();
    private static int nextHandle = 0;

    private static class Decoder {
        String audioType = "g711a";
        AACDecoder aac;
    }

    /** Nothing to load or free here: each decoder is freed by WFAC_Destroy. */
    public static int WFAC_Init() {
        return 0;
    }

    public static int WFAC_Uninit() {
        return 0;
    }

    public static synchronized int WFAC_Create(int[] handle) {
        handle[0] = nextHandle++;
        decoders.put(handle[0], new Decoder());
        return 0;
    }

    public static synchronized int WFAC_Destroy(int[] handle) {
        decoders.remove(handle[0]);
        handle[0] = -1;
        return 0;
    }

    /** "audio_type": "g711a" or "aac". */
    public static synchronized int WFAC_SetProperty(int handle, String key, String value) {
        Decoder decoder = decoders.get(handle);
        if (decoder == null || !key.equals("audio_type")) {
            return -1;
        }
        decoder.audioType = value;
        decoder.aac = null;
        return 0;
    }

    /**
     * Decodes inLength bytes (A-law samples, or one ADTS AAC frame) into out as 16-bit
     * little-endian PCM; outLength holds out's room on entry and the bytes written on return.
     * Returns 0, or -1 when the data cannot be decoded.
     */
    public static int WFAC_Decode(int handle, byte[] in, int inLength, byte[] out, int[] outLength) {
        Decoder decoder;
        synchronized (WF_ACodec.class) {
            decoder = decoders.get(handle);
        }
        if (decoder == null) {
            return -1;
        }
        int room = Math.min(outLength[0], out.length);
        if (decoder.audioType.equals("g711a")) {
            int n = Math.min(inLength, room / 2);
            for (int i = 0; i < n; i++) {
                short sample = ALAW[in[i] & 0xff];
                out[2 * i] = (byte) sample;
                out[2 * i + 1] = (byte) (sample >> 8);
            }
            outLength[0] = 2 * n;
            return 0;
        }
        if (decoder.audioType.equals("aac")) {
            try {
                ByteBuffer frame = ByteBuffer.wrap(in, 0, inLength);
                if (decoder.aac == null) {
                    // the first frame's ADTS header configures the decoder
                    decoder.aac = new AACDecoder(frame.duplicate());
                }
                AudioBuffer pcm = decoder.aac.decodeFrame(frame, ByteBuffer.allocate(8192 * 4));
                ByteBuffer data = pcm.getData();
                int n = Math.min(data.remaining(), room) & ~1;
                boolean swap = pcm.getFormat().isBigEndian();
                for (int i = 0; i < n; i += 2) {
                    byte first = data.get(data.position() + i);
                    byte second = data.get(data.position() + i + 1);
                    out[i] = swap ? second : first;
                    out[i + 1] = swap ? first : second;
                }
                outLength[0] = n;
                return 0;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }
}
