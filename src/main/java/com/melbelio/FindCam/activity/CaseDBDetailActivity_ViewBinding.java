/*
 * Connects a CaseDBDetailActivity to its layout. The constructor finds the title text view and the
 * right button, stores them in the activity's fields, and routes clicks on both the right and left
 * buttons to the activity's onViewClick. unbind reverses this exactly once: it clears those fields
 * and detaches both listeners.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class CaseDBDetailActivity_ViewBinding implements Unbinder {
  private CaseDBDetailActivity target;

  private View viewBtnRight;

  private View viewBtnLeft;

  public CaseDBDetailActivity_ViewBinding(CaseDBDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'onViewClick'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", TintStateImage.class);
    viewBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The left button only gets a click route. No activity field holds it, so viewBtnLeft is the
    // only reference unbind can use to detach it.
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
    CaseDBDetailActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBtnRight = null;

    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
  }
}
