package com.otaliastudios.printer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
class p {

    // Tag keys for the "untakable" flag and the view number.
    private final static int Vm = o.a.untakable;
    private final static int Vn = o.a.viewNumber;

    static void v(View view, int number) {
        view.setTag(Vn, number);
    }

    // Returns the stored view number, or -99 when none is set.
    static int bJ(View view) {
        Object obj = view.getTag(Vn);
        return obj != null ? (int) obj : -99;
    }

    static void h(View view, boolean untakable) {
        view.setTag(Vm, untakable);
    }

    static boolean bK(View view) {
        Boolean bool = (Boolean) view.getTag(Vm);
        return bool != null && bool;
    }

    /**
     * Only children whose untakable flag is currently set are reset to false; all others keep
     * their tags.
     */
    static void a(b views) {
        for (int i = 0; i < views.lu(); i++) {
            View child = views.cR(i);
            if (bK(child)) {
                h(child, false);
            }
        }
    }

    // Height from the layout params, falling back to the measured height when allowed.
    static int d(View child, int parentSpace, boolean mayUseMeasuredHeight) {
        int height = w(child, parentSpace);
        if (height == -1 && mayUseMeasuredHeight) {
            height = bL(child);
        }
        return height;
    }

    /**
     * Returns the measured height plus the vertical margins, or -1 while the view has no positive
     * measured height.
     */
    private static int bL(View child) {
        if (child.getMeasuredHeight() > 0) {
            int height = child.getMeasuredHeight();
            if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                height += mlp.topMargin + mlp.bottomMargin;
            }
            return height;
        }
        return -1;
    }

    /**
     * Returns -1 when the layout params give no fixed height.
     */
    private static int w(View child, int parentSpace) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // MATCH_PARENT (-1) takes the whole parent space without adding margins.
        if (lp.height == -1) return parentSpace;

        int padding = 0;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            padding += ((ViewGroup.MarginLayoutParams) lp).topMargin;
            padding += ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
        }

        // A fixed height includes the margins, so 100 with margins 8 and 12 gives 120;
        // WRAP_CONTENT falls through to -1.
        if (lp.height >= 0) return lp.height + padding;
        return -1;
    }

    /**
     * Only a TextView gets focus and a soft keyboard request; any other view is ignored.
     */
    static void bM(View input) {
        if (input instanceof TextView) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    (input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
