/*
 * Lists contacts from UfcApp.userDao and filters them live as the user types into the search box.
 * loadUsers runs the query, stores the result in the static users list and writes a header with
 * the number of contacts and the summed getCount() values. onCreate and onStart then wrap users in
 * a new ContactAdapter. Tapping a row or the right button sets the static UserManagerActivity.mode
 * and opens that screen. The mode must be set before startActivity is called.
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
import com.melbelio.FindCam.data.ContactAdapter;
import com.melbelio.FindCam.dao.UserDao;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

import java.util.List;

public class UserListActivity extends BaseActivity {

    @BindView(R.id.list_view) ListView mListView;
    @BindView(R.id.tv_top) TextView mTextView;
    @BindView(R.id.et_search) EditText mEdittextSearch;
    @BindView(R.id.btn_right) TintStateImage mBtnRight;
    /**
     * Public and static, so the list outlives this instance and other classes can read it. Each
     * loadUsers call replaces it with a fresh query result rather than editing it.
     */
    public static List<Contact> users;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields and wires onViewClick. The fields stay null until this runs,
        // so it must come before the setImageResource call below.
        ButterKnife.bind(this);
        mBtnRight.setImageResource(R.drawable.add);
        mEdittextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the whole query and swaps in a new adapter, so the list always
                // matches the full current text.
                loadUsers();
                mListView.setAdapter(new ContactAdapter(UserListActivity.this, users));
            }
        });
    }

    /**
     * Returns true when every character is a digit, '-' or ':'. For example, "12-3" passes and
     * "a1" fails at 'a'. Empty input passes because the loop never runs, so a cleared box takes
     * the date branch.
     */
    private boolean isNumericInput(String input) {
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if(ch < '0' || ch > '9') {
                if(ch == '-' || ch == ':') {
                    // separators are allowed
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private void loadUsers() {
        // Trimming first means " 12 " still counts as numeric.
        String content = mEdittextSearch.getText().toString().trim();

        // Digits, '-' and ':' only: search by date, otherwise by name
        if (isNumericInput(content)) {
            // The text is wrapped in % on both sides, so LIKE matches it anywhere in the field.
            // For example, "12" becomes the pattern %12%.
            users = UfcApp.userDao.queryBuilder().where(UserDao.Properties.date.like("%" + content + "%")).list();
        } else {
            users = UfcApp.userDao.queryBuilder().where(UserDao.Properties.name.like("%" + content + "%")).list();
        }
        // Sums getCount() over every loaded contact. With two contacts counting 3 and 4, the
        // header shows 2 contacts and 7 checks.
        int count = 0;
        for (Contact contact : users) {
            count += contact.getCount();
        }
        mTextView.setText("共" + users.size() + "个客户" + count + "次检查");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the list is reloaded after
        // returning from UserManagerActivity.
        loadUsers();
        mListView.setAdapter(new ContactAdapter(this, users));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserListActivity.this, UserManagerActivity.class);
                // The mode travels through a static field, not the intent, so it has to be set
                // before startActivity. A row click uses 3 and the right button uses 1.
                UserManagerActivity.mode = 3;
                // The position of the tapped row in the adapter built from users.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onViewClick(View view) {
        // btn_left closes this screen. btn_right opens UserManagerActivity with mode 1 and no
        // position extra.
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent(UserListActivity.this, UserManagerActivity.class);
                UserManagerActivity.mode = 1;
                startActivity(intent);
                break;
        }
    }
}
