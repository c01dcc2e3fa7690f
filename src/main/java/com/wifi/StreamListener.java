/*
 * Two stateless callbacks, one for a size change and one per packet, with the packet length passed
 * beside the byte array.
 */
package com.wifi;

/**
 * Receives what a CameraStreamer decodes: the video size when it changes, and data packets
 * (type 1: stream address message, type 8: one JPEG frame).
 */
public interface StreamListener {
    void onResolutionChanged(int width, int height);

    void onDataReceived(int type, byte[] data, int len);
}
