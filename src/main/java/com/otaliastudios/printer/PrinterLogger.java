/*
 * Sends tagged messages to android.util.Log when they pass a process-wide level, and records the
 * last logged message and its tag in package-visible statics. The varargs helpers join their
 * arguments only if their own level passes. They then hand the text to info, warning or error,
 * which check the level again.
 */
package com.otaliastudios.printer;

import android.util.Log;

public final class PrinterLogger {
    // Last message that passed the level check, and the tag it was logged with.
    static String lastMessage = null;
    static String lastTag = null;
    // Levels: 1 info, 2 warning, 3 error.
	private static int level  = 3;

    /**
     * A package-private factory that pairs with the private constructor, so loggers are created
     * only from this package.
     */
    static PrinterLogger create(String tag) {
        return new PrinterLogger(tag);
    }

    private String tag;
    
    private PrinterLogger(String tag) {
        this.tag = tag;
    }
    
    /**
     * lastMessage and lastTag change only when the message is actually logged.
     */
    void info(String message) {
        if (should(1)) {
        	Log.i(tag, message);
            lastMessage = message;
            lastTag = tag;
        }
    }

    void warning(String message) {
        if (should(2)) {
        	Log.w(tag, message);
            lastMessage = message;
            lastTag = tag;
        }
    }

    void error(String message) {
        if (should(3)) {
        	Log.e(tag, message);
            lastMessage = message;
            lastTag = tag;
        }
    }

	/**
	 * A call passes only when its level is at or above the configured one, so with level 3 only
	 * error messages are logged.
	 */
	private boolean should(int tryLevel) {
		return level <= tryLevel;
	}

	/**
	 * Joins the parts with single spaces and trims the result, so ("a", 1) gives "a 1"; it returns
	 * an empty string when the level check fails.
	 */
	private String join(int tryLevel, Object... messages) {
		String message = "";
    	if (should(tryLevel)) {
    		for (Object o : messages) message += o + " ";
    	}
    	return message.trim();
	}

    // Level 0 messages are printed through the info logger.
    void v(Object... messages) { info(join(0, messages)); }

	void i(Object... messages) { info(join(1, messages)); }

	void w(Object... messages) { warning(join(2, messages)); }

	/**
	 * With level 3, e("x", 2) logs "x 2", while w("a") joins to an empty string that warning then
	 * drops.
	 */
	void e(Object... messages) { error(join(3, messages)); }
}
