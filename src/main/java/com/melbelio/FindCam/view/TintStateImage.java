/*
 * Recolours its drawable from a colour state list given in the tintList layout attribute, and
 * updates the colour whenever the view's drawable state changes.
 */
package com.melbelio.FindCam.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melbelio.qiaozhi2.R;

public class TintStateImage extends ImageView {
    private ColorStateList tintList;

    public TintStateImage(Context context) {
        this(context, null);
    }

    public TintStateImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintStateImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TintStateImage);
        tintList = array.getColorStateList(R.styleable.TintStateImage_tintList);
        array.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintList != null && tintList.isStateful()) {
            // SRC_IN keeps the drawable's alpha and replaces its colour, with gray used when no
            // entry matches the current state; a tint list that is not stateful is never applied.
            super.setColorFilter(tintList.getColorForState(getDrawableState(), Color.GRAY), PorterDuff.Mode.SRC_IN);
        }
    }

}
