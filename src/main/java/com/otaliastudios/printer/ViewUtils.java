/*
 * Stores two per-view values in view tags under resource-id keys. It works out a child's height
 * from its layout params, falling back to the measured height, and shows the soft keyboard for a
 * text view. All methods are static and keep no state beyond the tags on the views themselves.
 */
package com.otaliastudios.printer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
class ViewUtils {

    // Tag keys for the "untakable" flag and the view number.
    private final static int UNTAKABLE_KEY = R.id.untakable;
    private final static int VIEW_NUMBER_KEY = R.id.viewNumber;

    static void setViewNumber(View view, int number) {
        view.setTag(VIEW_NUMBER_KEY, number);
    }

    // Returns the stored view number, or -99 when none is set.
    static int getViewNumber(View view) {
        Object obj = view.getTag(VIEW_NUMBER_KEY);
        // The tag is set only by setViewNumber as a boxed int, so the cast unboxes it.
        return obj != null ? (int) obj : -99;
    }

    static void setUntakable(View view, boolean untakable) {
        view.setTag(UNTAKABLE_KEY, untakable);
    }

    static boolean isUntakable(View view) {
        // A view never flagged has a null tag and counts as takable.
        Boolean bool = (Boolean) view.getTag(UNTAKABLE_KEY);
        return bool != null && bool;
    }

    /**
     * Only children whose untakable flag is currently set are reset to false; all others keep
     * their tags.
     */
    static void clearUntakable(ViewContainer views) {
        // The loop only changes tags, so the count it reads each pass stays the same.
        for (int i = 0; i < views.getViewCount(); i++) {
            View child = views.getViewAt(i);
            if (isUntakable(child)) {
                setUntakable(child, false);
            }
        }
    }

    // Height from the layout params, falling back to the measured height when allowed.
    static int getChildHeight(View child, int parentSpace, boolean mayUseMeasuredHeight) {
        // For WRAP_CONTENT with a measured height of 50 and margins 4 and 6 this gives 60; before
        // the view is measured it stays -1.
        int height = getLayoutHeight(child, parentSpace);
        if (height == -1 && mayUseMeasuredHeight) {
            height = getMeasuredHeightWithMargins(child);
        }
        return height;
    }

    /**
     * Returns the measured height plus the vertical margins, or -1 while the view has no positive
     * measured height.
     */
    private static int getMeasuredHeightWithMargins(View child) {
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
    private static int getLayoutHeight(View child, int parentSpace) {
        // The child must already carry layout params, since lp is read without a null check.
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
        // Any other negative height, such as WRAP_CONTENT (-2), ends here.
        return -1;
    }

    /**
     * Only a TextView gets focus and a soft keyboard request; any other view is ignored.
     */
    static void showKeyboard(View input) {
        if (input instanceof TextView) {
            // Focus comes first so that the keyboard opens for this field.
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    (input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            // Sends a non-explicit show request; the request is skipped when no input method
            // service is returned.
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
