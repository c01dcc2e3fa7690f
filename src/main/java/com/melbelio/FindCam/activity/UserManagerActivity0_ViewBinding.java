package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;

import com.melbelio.qiaozhi2.R;

/**
 * Binds UserManagerActivity0's views to its fields. Clicks on btn_left and btn_right both go to
 * onViewClick, which tells them apart by view id.
 */
public class UserManagerActivity0_ViewBinding implements Unbinder {
  private UserManagerActivity0 target;

  private View btnRightView;

  private View btnLeftView;

  public UserManagerActivity0_ViewBinding(final UserManagerActivity0 target, View source) {
    this.target = target;

    View view;
    target.mTitle = b.a(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mListView = b.a(source, R.id.list_view, "field 'mListView'", ListView.class);
    // btn_right is both the field mRightView and a click target, so the activity's visibility
    // changes also hide its delete action.
    view = b.a(source, R.id.btn_right, "field 'mRightView' and method 'onViewClick'");
    target.mRightView = b.b(view, R.id.btn_right, "field 'mRightView'", TextView.class);
    btnRightView = view;
    view.setOnClickListener(new a() {
      @Override
      public void by(View v) {
        target.onViewClick(v);
      }
    });
    target.rootView = b.a(source, R.id.root, "field 'rootView'");
    view = b.a(source, R.id.btn_left, "method 'onViewClick'");
    btnLeftView = view;
    view.setOnClickListener(new a() {
      @Override
      public void by(View v) {
        target.onViewClick(v);
      }
    });
  }
}
