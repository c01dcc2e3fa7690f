/*
 * Stand-in for the printer library (not served here): the ids p uses as view tag keys.
 */
package com.otaliastudios.printer;

class o {
    static class a {
        // View.setTag(key, tag) wants an application resource id (package byte 0x7f); type 0xff is
        // one aapt never hands out, so these meet no real resource.
        static final int untakable = 0x7fff0001;
        static final int viewNumber = 0x7fff0002;
    }
}
