/*
 * Connects the report activity's annotated fields and click handler to its layout. The constructor
 * looks up the root, title and right-button views and assigns them to the activity. It attaches
 * debouncing click listeners to both buttons, each forwarding to onViewClick. unbind reverses this
 * once, nulling the fields and detaching the listeners.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class UserManagerGenReportActivity_ViewBinding implements Unbinder {
    private UserManagerGenReportActivity target;
    /**
     * Kept so unbind can detach the click listeners it set.
     */
    private View btnRightView;
    private View btnLeftView;

    public UserManagerGenReportActivity_ViewBinding(final UserManagerGenReportActivity userManagerGenReportActivity, View view) {
        this.target = userManagerGenReportActivity;
        userManagerGenReportActivity.rootView = Utils.findRequiredView(view, R.id.root, "field 'rootView'");
        userManagerGenReportActivity.mTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'mTitle'", TextView.class);
        // A missing id makes findRequiredView throw, naming the field and method in its message.
        View rightButton = Utils.findRequiredView(view, R.id.btn_right, "field 'mbtn_right' and method 'onViewClick'");
        userManagerGenReportActivity.mbtn_right = Utils.castView(rightButton, R.id.btn_right, "field 'mbtn_right'", TintStateImage.class);
        this.btnRightView = rightButton;
        rightButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                userManagerGenReportActivity.onViewClick(view);
            }
        });
        // The left button only gets a click handler; no activity field holds it.
        View leftButton = Utils.findRequiredView(view, R.id.btn_left, "method 'onViewClick'");
        this.btnLeftView = leftButton;
        leftButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                userManagerGenReportActivity.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        UserManagerGenReportActivity target = this.target;
        // A second call fails because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.mTitle = null;
        target.mbtn_right = null;

        btnRightView.setOnClickListener(null);
        btnRightView = null;
        btnLeftView.setOnClickListener(null);
        btnLeftView = null;
    }
}
