/*
 * Checks whether the active network is Wi-Fi, and whether the Wi-Fi gateway is the device address
 * held in UfcApp.deviceIp.
 */
package com.melbelio.FindCam.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melbelio.FindCam.base.UfcApp;

public class NetUtils {
    /**
     * Android packs an IPv4 address with the first octet in the lowest byte, so octets are read
     * from the low end: 0x0101A8C0 gives 192.168.1.1.
     */
    public static String ipToString(long ip) {
        return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = conn.getActiveNetworkInfo();
        // No active network (null) counts as not Wi-Fi.
        if (nwInfo != null && nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean isCameraNetwork(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String gateway = NetUtils.ipToString(dhcpInfo.gateway);
        // Compares dotted strings, so deviceIp must be in the same plain a.b.c.d form for a match.
        if (gateway.equals(UfcApp.deviceIp)) {
            return true;
        }
        return false;
    }
}
