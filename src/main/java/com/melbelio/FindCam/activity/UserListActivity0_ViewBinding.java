/*
 * Connects UserListActivity0 to its layout. The constructor finds each required view in source,
 * stores it in the activity's fields and sends clicks on btn_left and btn_right to onViewClick.
 * unbind undoes all of this exactly once.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.qiaozhi2.R;

public class UserListActivity0_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null target marks the binding as already released.
   */
  private UserListActivity0 target;

  /**
   * Kept so unbind can detach the click listeners after the activity's fields are cleared.
   */
  private View btnRightView;
  private View btnLeftView;

  public UserListActivity0_ViewBinding(final UserListActivity0 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so a layout
    // mismatch fails at bind time.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'mTextView'", TextView.class);
    target.mEdittextSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEdittextSearch'", EditText.class);
    View view;
    // btn_right is both a field and a click target, so it is found once, then cast and reused for
    // the listener.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'onViewClick'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", TextView.class);
    btnRightView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // does not call onViewClick twice.
    btnRightView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // btn_left gets only a click handler and no field.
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
    UserListActivity0 target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mTextView = null;
    target.mEdittextSearch = null;
    target.mBtnRight = null;

    // Clearing the listeners stops the views from holding the activity through the anonymous
    // classes, which capture target.
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
