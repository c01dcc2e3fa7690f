/*
 * Connects the activity's ButterKnife-annotated fields and the onViewClick handler to views from
 * the given source view, and undoes that in unbind. The constructor looks up the required views
 * and attaches click listeners, keeping the two button views so that unbind can later detach those
 * listeners.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class UserManagerOtherInfoActivity_ViewBinding implements Unbinder {
  private UserManagerOtherInfoActivity target;

  private View viewBtnRight;

  private View viewBtnLeft;

  public UserManagerOtherInfoActivity_ViewBinding(final UserManagerOtherInfoActivity target,
      View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    // findRequiredView fails with an exception if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mbtn_right' and method 'onViewClick'");
    target.mbtn_right = Utils.castView(view, R.id.btn_right, "field 'mbtn_right'", TintStateImage.class);
    viewBtnRight = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onViewClick'");
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserManagerOtherInfoActivity target = this.target;
    // The target is cleared first, so a second call to unbind fails here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.mTitle = null;
    target.mbtn_right = null;

    // Removing the listeners stops the views from holding a reference to the activity after
    // unbind.
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
