/*
 * Connects UserListActivity to its layout. The constructor finds each required view in source,
 * writes it into the activity's fields and sends clicks on btn_left and btn_right to onViewClick.
 * unbind clears the fields and listeners, and it may run only once.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

public class UserListActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which uses a null value to detect a repeated call.
   */
  private UserListActivity target;

  /**
   * Retained only so unbind can remove the click listeners later.
   */
  private View btnRightView;
  private View btnLeftView;

  public UserListActivity_ViewBinding(final UserListActivity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view is not of the requested class, so layout errors
    // surface at bind time.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'mTextView'", TextView.class);
    target.mEdittextSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEdittextSearch'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'onViewClick'");
    // The right button must be a TintStateImage here, unlike the TextView in UserListActivity0,
    // because the activity calls setImageResource on it.
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", TintStateImage.class);
    btnRightView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely, so a quick double tap does
    // not run onViewClick twice.
    btnRightView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // btn_left has a click handler but no field in the activity.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onViewClick'");
    btnLeftView = view;
    btnLeftView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UserListActivity target = this.target;
    // Calling unbind twice throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTextView = null;
    target.mEdittextSearch = null;
    target.mBtnRight = null;

    // Removing the listeners drops the views' references to the activity, which the anonymous
    // listeners capture through target.
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
