/*
 * Stand-in for the printer library (not served here): a page size in millimetres.
 */
package com.otaliastudios.printer;

public class PrintSize {
    final float width;
    final float height;

    private PrintSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static PrintSize fromMillimeters(float width, float height) {
        return new PrintSize(width, height);
    }
}
