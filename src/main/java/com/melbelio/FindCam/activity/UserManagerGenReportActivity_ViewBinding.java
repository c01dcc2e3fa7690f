package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;

import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class UserManagerGenReportActivity_ViewBinding implements Unbinder {
    private UserManagerGenReportActivity target;
    private View rightid;
    private View leftid;

    /**
     * Stores each bound view on the activity and sends both title-bar buttons to onViewClick,
     * which tells them apart by view id.
     */
    public UserManagerGenReportActivity_ViewBinding(final UserManagerGenReportActivity userManagerGenReportActivity, View view) {
        this.target = userManagerGenReportActivity;
        userManagerGenReportActivity.rootView = b.a(view, R.id.root, "field 'rootView'");
        userManagerGenReportActivity.mTitle = b.a(view, R.id.tv_title, "field 'mTitle'", TextView.class);
        View rightButton = b.a(view, R.id.btn_right, "field 'mbtn_right' and method 'onViewClick'");
        userManagerGenReportActivity.mbtn_right = b.b(rightButton, R.id.btn_right, "field 'mbtn_right'", TintStateImage.class);
        this.rightid = rightButton;
        rightButton.setOnClickListener(new a() {
            @Override
            public void by(View view) {
                userManagerGenReportActivity.onViewClick(view);
            }
        });
        // The left button has no field on the activity; it is only wired for clicks.
        View leftButton = b.a(view, R.id.btn_left, "method 'onViewClick'");
        this.leftid = leftButton;
        leftButton.setOnClickListener(new a() {
            @Override
            public void by(View view) {
                userManagerGenReportActivity.onViewClick(view);
            }
        });
    }
}
