/*
 * Stand-in for the printer library (not served here): a page size in millimetres.
 */
package com.otaliastudios.printer;

public class l {
    final float width;
    final float height;

    private l(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static l at(float width, float height) {
        return new l(width, height);
    }
}
