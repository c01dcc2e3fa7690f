/*
 * Wires UserManagerActivity0's ButterKnife-bound views and click handlers to a layout and undoes
 * that wiring on unbind. The constructor looks up the title, list, right button and root view by
 * id and sets them on the activity, throwing if a required view is missing, and routes clicks on
 * the left and right buttons to onViewClick through debouncing listeners. unbind nulls those
 * fields and listeners and throws if called a second time.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.qiaozhi2.R;

public class UserManagerActivity0_ViewBinding implements Unbinder {
  private UserManagerActivity0 target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View btnRightView;

  private View btnLeftView;

  public UserManagerActivity0_ViewBinding(final UserManagerActivity0 target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    // btn_right is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightView' and method 'onViewClick'");
    target.mRightView = Utils.castView(view, R.id.btn_right, "field 'mRightView'", TextView.class);
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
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
  public void unbind() {
    UserManagerActivity0 target = this.target;
    // A second call finds target null and fails, so bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mListView = null;
    target.mRightView = null;
    target.rootView = null;

    // Listeners are removed so the buttons stop calling into the activity.
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
