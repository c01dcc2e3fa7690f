/*
 * Holds one static density conversion. Adding 0.5 before the int cast rounds positive values half
 * up, so 10.5 dp at density 1.5 gives 15.75 + 0.5 = 16.25, which becomes 16 px.
 */
package com.melbelio.FindCam.stream;

import android.content.Context;

public class DisplayUtils {
    /** Converts dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
