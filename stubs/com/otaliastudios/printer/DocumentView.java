/*
 * Stand-in for the printer library (not served here): the view holding the page to print. It
 * takes its parent's width and the height that the print size's proportions give it.
 */
package com.otaliastudios.printer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DocumentView extends FrameLayout {
    PrintSize printSize = null;

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrintSize(PrintSize size) {
        printSize = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (printSize != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * printSize.height / printSize.width);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
