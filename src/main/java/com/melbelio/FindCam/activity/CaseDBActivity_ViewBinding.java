/*
 * Binds the list, title and right-button fields of CaseDBActivity by id and routes clicks on
 * btn_left through a debouncing listener to onViewClick. The constructor needs a view tree that
 * holds all four ids, since each lookup is required. unbind then detaches the click listener and
 * may be called only once.
 */
package com.melbelio.FindCam.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class CaseDBActivity_ViewBinding implements Unbinder {
  private CaseDBActivity target;

  private View btnLeftView;

  @UiThread
  public CaseDBActivity_ViewBinding(final CaseDBActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mBtnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mBtnRight'", TintStateImage.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onViewClick'");
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseDBActivity target = this.target;
    // target is cleared before the listener is removed, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
