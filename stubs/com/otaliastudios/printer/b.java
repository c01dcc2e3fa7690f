/*
 * Stand-in for the printer library (not served here): a row of views p walks through.
 */
package com.otaliastudios.printer;

import android.view.View;

interface b {
    // How many views there are.
    int lu();

    View cR(int index);
}
