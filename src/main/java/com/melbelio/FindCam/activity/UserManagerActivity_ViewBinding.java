/*
 * Binds UserManagerActivity's title, list and root view by id and sends clicks on the left and
 * right buttons to its onViewClick through debouncing listeners, failing if a required view is
 * missing. unbind clears the fields and listeners and refuses a second call.
 */
package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbelio.qiaozhi2.R;

public class UserManagerActivity_ViewBinding implements Unbinder {
  private UserManagerActivity target;

  private View btnRightView;

  private View btnLeftView;

  public UserManagerActivity_ViewBinding(final UserManagerActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onViewClick'");
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Here btn_right is only a click target; no field receives it.
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'onViewClick'");
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserManagerActivity target = this.target;
    // Throws if unbind already ran, so bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mListView = null;
    target.rootView = null;

    // Listeners are removed so the buttons stop calling into the activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    btnRightView.setOnClickListener(null);
    btnRightView = null;
  }
}
