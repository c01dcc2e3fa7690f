package com.melbelio.FindCam;

import com.melbelio.qiaozhi2.R;

/**
 * The attribute arrays that SegmentButton and TintStateImage pass to obtainStyledAttributes.
 * The views read them by index, in the order attrs.xml declares them.
 */
public class Styleable {
    public static class Attrs {
        public static final int[] SegmentButton = R.styleable.SegmentButton;
        public static final int[] TintStateImage = R.styleable.TintStateImage;
    }
}
