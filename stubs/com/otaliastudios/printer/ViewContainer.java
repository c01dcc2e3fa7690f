/*
 * Stand-in for the printer library (not served here): a row of views ViewUtils walks through.
 */
package com.otaliastudios.printer;

import android.view.View;

interface ViewContainer {
    // How many views there are.
    int getViewCount();

    View getViewAt(int index);
}
