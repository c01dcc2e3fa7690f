/*
 * Receives decoded device key events: sender, a KEY_* id and its parameter.
 */
package com.melbelio.FindCam.activity;

public interface KeyEventListener {
    void onKeyEvent(Object sender, int keyID, int param);
}
