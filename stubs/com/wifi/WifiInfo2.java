// Stands in for the camera SDK's (native, not available) reader of the device's soft-AP info.
package com.wifi;

import java.nio.charset.StandardCharsets;

/**
 * The soft-AP info the device sends on the message channel: the SSID in bytes 0-31 and the
 * password in bytes 32-63, each NUL-terminated.
 */
public class WifiInfo2 {
    private static final int FIELD_SIZE = 32;

    private String ssid;
    private String password;

    public WifiInfo2(byte[] data) {
        ssid = field(data, 0);
        password = field(data, FIELD_SIZE);
    }

    private static String field(byte[] data, int offset) {
        int end = offset;
        while (end < data.length && end < offset + FIELD_SIZE && data[end] != 0) {
            end++;
        }
        if (end <= offset) {
            return "";
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
