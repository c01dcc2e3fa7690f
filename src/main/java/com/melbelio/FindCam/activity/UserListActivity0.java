/*
 * Lists contacts from UfcApp.userDao in a RecordAdapter and refilters them on every edit of the
 * search box. loadUsers stores its result in the static users list and writes a header with the
 * contact count and the summed getCount() values. onCreate and onStart then build a new adapter
 * from that list. Row clicks and the right button open UserManagerActivity0 after setting its
 * static editMode.
 */
package com.melbelio.FindCam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.RecordAdapter;
import com.melbelio.FindCam.dao.UserDao;
import com.melbelio.qiaozhi2.R;

import java.util.List;

public class UserListActivity0 extends BaseActivity {

    @BindView(R.id.list_view) ListView mListView;
    @BindView(R.id.tv_top) TextView mTextView;
    @BindView(R.id.et_search) EditText mEdittextSearch;
    @BindView(R.id.btn_right) TextView mBtnRight;
    /**
     * Shared static result of the latest query, replaced on each loadUsers call. It is a separate
     * field from UserListActivity.users.
     */
    public static List<Contact> users;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are null until binding runs, so this must come before the listener setup below.
        ButterKnife.bind(this);
        mEdittextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reruns the full query on each edit and replaces the adapter rather than updating
                // it.
                loadUsers();
                mListView.setAdapter(new RecordAdapter(UserListActivity0.this, users));
            }
        });
    }

    private void loadUsers() {
        String content = mEdittextSearch.getText().toString().trim();
        // There is no date branch here: the trimmed text is always matched against name. Wrapping
        // it in % on both sides lets it match anywhere, so "an" becomes %an%.
        users = UfcApp.userDao.queryBuilder().where(UserDao.Properties.name.like("%" + content + "%")).list();
        // Sums getCount() over all loaded contacts. For example, counts of 1, 2 and 5 give a
        // header of 3 contacts and 8 checks.
        int count = 0;
        for (Contact contact : users) {
            count += contact.getCount();
        }
        mTextView.setText("共" + users.size() + "个客户" + count + "次检查");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the activity becomes visible, so edits made in UserManagerActivity0
        // show on return.
        loadUsers();
        mListView.setAdapter(new RecordAdapter(this, users));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserListActivity0.this, UserManagerActivity0.class);
                // editMode is static, so it must be set before startActivity. A row click uses 3
                // and the right button uses 1.
                UserManagerActivity0.editMode = 3;
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onViewClick(View view) {
        // btn_left closes the screen. btn_right opens UserManagerActivity0 with editMode 1 and no
        // position extra.
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent(UserListActivity0.this, UserManagerActivity0.class);
                UserManagerActivity0.editMode = 1;
                startActivity(intent);
                break;
        }
    }
}
