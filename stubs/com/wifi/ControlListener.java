// Stands in for the camera SDK's (native, not available) callback that receives the device's replies
// on the message channel.
package com.wifi;

public interface ControlListener {
    /**
     * type is the reply's message type, buf its payload; customData is the value set with
     * WFNET_MsgSetCallback.
     */
    int onControlReply(int type, byte[] buf, int len, int customData);
}
