// Stands in for the camera SDK's (native, not available) callback that receives each stream frame.
package com.wifi;

public interface FrameListener {
    /**
     * buf holds a 24-byte StreamPacket header followed by the frame; customData is the value the
     * handle was created with.
     */
    int onFrameReceived(byte[] buf, int len, int customData);
}
