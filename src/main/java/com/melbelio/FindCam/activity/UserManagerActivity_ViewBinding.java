package com.melbelio.FindCam.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;

import com.melbelio.qiaozhi2.R;

/**
 * Same wiring for UserManagerActivity, except that btn_right gets only a click handler and no
 * field.
 */
public class UserManagerActivity_ViewBinding implements Unbinder {
  private UserManagerActivity target;

  private View btnRightView;

  private View btnLeftView;

  public UserManagerActivity_ViewBinding(final UserManagerActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = b.a(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mListView = b.a(source, R.id.list_view, "field 'mListView'", ListView.class);
    target.rootView = b.a(source, R.id.root, "field 'rootView'");
    view = b.a(source, R.id.btn_left, "method 'onViewClick'");
    btnLeftView = view;
    view.setOnClickListener(new a() {
      @Override
      public void by(View v) {
        target.onViewClick(v);
      }
    });
    // Shares onViewClick with btn_left; the handler must switch on the view id.
    view = b.a(source, R.id.btn_right, "method 'onViewClick'");
    btnRightView = view;
    view.setOnClickListener(new a() {
      @Override
      public void by(View v) {
        target.onViewClick(v);
      }
    });
  }
}
