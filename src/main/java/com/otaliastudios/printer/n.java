package com.otaliastudios.printer;

import android.util.Log;

public final class n {
    // Last message that passed the level check, and the tag it was logged with.
    static String Vk = null;
    static String Vl = null;
    // Levels: 1 info, 2 warning, 3 error.
	private static int level  = 3;

    static n r(String tag) {
        return new n(tag);
    }

    private String gy;
    
    private n(String tag) {
        this.gy = tag;
    }
    
    /**
     * Vk and Vl change only when the message is actually logged.
     */
    void s(String message) {
        if (da(1)) {
        	Log.i(gy, message);
            Vk = message;
            Vl = gy;
        }
    }

    void t(String message) {
        if (da(2)) {
        	Log.w(gy, message);
            Vk = message;
            Vl = gy;
        }
    }

    void u(String message) {
        if (da(3)) {
        	Log.e(gy, message);
            Vk = message;
            Vl = gy;
        }
    }

	/**
	 * A call passes only when its level is at or above the configured one, so with level 3 only
	 * error messages are logged.
	 */
	private boolean da(int tryLevel) {
		return level <= tryLevel;
	}

	/**
	 * Joins the parts with single spaces and trims the result, so ("a", 1) gives "a 1"; it returns
	 * an empty string when the level check fails.
	 */
	private String a(int tryLevel, Object... messages) {
		String message = "";
    	if (da(tryLevel)) {
    		for (Object o : messages) message += o + " ";
    	}
    	return message.trim();
	}

    // Level 0 messages are printed through the info logger.
    void b(Object... messages) { s(a(0, messages)); }

	void c(Object... messages) { s(a(1, messages)); }

	void d(Object... messages) { t(a(2, messages)); }

	void e(Object... messages) { u(a(3, messages)); }
}
