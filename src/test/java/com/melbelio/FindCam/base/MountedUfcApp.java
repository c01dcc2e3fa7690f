/*
 * Test application that prepares storage and the device address before the app's own start-up
 * reads them.
 */
package com.melbelio.FindCam.base;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The manifest's application as the host starts it on a phone: external storage is mounted before
 * UfcApp.onCreate runs, and the device address points at the camera stand-in on loopback
 * (127.0.0.10, or the address given as -Dstandin.ip=...).
 */
public class MountedUfcApp extends UfcApp {

	public static final String STAND_IN_IP = System.getProperty("standin.ip", "127.0.0.10");

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Set before super.onCreate so the start-up code already sees STAND_IN_IP.
		deviceIp = STAND_IN_IP;
		super.onCreate();
	}
}
