/*
 * Callback reporting which segment index and button were chosen.
 */
package com.melbelio.FindCam;

import android.widget.Button;

public interface OnSegmentSelectedListener
{
    public void onSegmentChecked(int index, Button view);
}
