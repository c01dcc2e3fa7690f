// Stands in for the camera SDK's (native, not available) video decoder: H.264 to planar YUV 4:2:0,
// handed on to jcodec's H264Decoder.
package com.utility;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class WF_VCodec {
    /** Largest picture decoded: 1920 x 1088, in macroblocks of 16. */
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1088;

    private static final HashMap<Integer, Decoder> decoders = new HashMap<Integer, Decoder>();
    private static int nextHandle = 0;

    private static class Decoder {
        final H264Decoder decoder = new H264Decoder();
        final byte[][] buffer = Picture.create(MAX_WIDTH, MAX_HEIGHT, ColorSpace.YUV420J).getData();
    }

    /** Nothing to load or free here: each decoder is freed by WFVC_Destroy. */
    public static int WFVC_Init() {
        return 0;
    }

    public static int WFVC_Uninit() {
        return 0;
    }

    public static synchronized int WFVC_Create(int[] handle) {
        handle[0] = nextHandle++;
        decoders.put(handle[0], new Decoder());
        return 0;
    }

    public static synchronized int WFVC_Destroy(int[] handle) {
        decoders.remove(handle[0]);
        handle[0] = -1;
        return 0;
    }

    /**
     * Decodes one Annex B access unit into out as Y, then U, then V, each plane packed to the
     * picture's width. The four arrays the caller passes as null are not written. Returns 0 with a
     * picture, -1 with none (an unknown handle, a frame without a picture, or out too small).
     */
    public static int WFVC_Decode(int handle, byte[] in, int inLength, byte[] out, int[] outSize,
                                  int[] unused1, int[] unused2, int[] unused3, int[] unused4,
                                  int[] outWidth, int[] outHeight) {
        Decoder decoder;
        synchronized (WF_VCodec.class) {
            decoder = decoders.get(handle);
        }
        if (decoder == null) {
            return -1;
        }
        Picture picture;
        try {
            // jcodec rewrites parts of its input, which the caller still records
            picture = decoder.decoder.decodeFrame(ByteBuffer.wrap(Arrays.copyOf(in, inLength)), decoder.buffer);
        } catch (RuntimeException e) {
            return -1;
        }
        if (picture == null) {
            return -1;
        }
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        if (width * height * 3 / 2 > Math.min(outSize[0], out.length)) {
            return -1;
        }
        int pos = 0;
        for (int plane = 0; plane < 3; plane++) {
            int shift = plane == 0 ? 0 : 1;
            int stride = picture.getPlaneWidth(plane);
            int left = picture.getStartX() >> shift;
            int top = picture.getStartY() >> shift;
            byte[] data = picture.getPlaneData(plane);
            for (int y = 0; y < height >> shift; y++) {
                int row = (top + y) * stride + left;
                for (int x = 0; x < width >> shift; x++) {
                    // jcodec keeps samples centred on 0
                    out[pos++] = (byte) (data[row + x] + 128);
                }
            }
        }
        outSize[0] = pos;
        outWidth[0] = width;
        outHeight[0] = height;
        return 0;
    }
}
