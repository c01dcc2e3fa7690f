/*
 * Shows a client's profile form above a list of that client's check records, and adds, edits or
 * deletes clients and records through UfcApp's userDao and logBeanDao. The static editMode picks
 * the state: 1 is a blank form for a new client, 2 shows the client at the "position" extra in
 * UserListActivity0.users with its records, and 3 unlocks that form for editing. In state 2 the
 * save button opens BrowseActivity to pick a file, and onActivityResult turns the returned path
 * into a new record. Taps, long presses and adapter actions open, delete or edit records, and each
 * add or delete also rewrites the client's date and count.
 */
package com.melbelio.FindCam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.LogAdapter;
import com.melbelio.FindCam.data.LogBean;
import com.melbelio.FindCam.stream.DisplayUtils;
import com.melbelio.qiaozhi2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also serves as the click listener for the header's save and modify buttons and the popup's yes
 * and no buttons, dispatched by view id in onClick.
 */
public class UserManagerActivity0 extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.btn_right)
    TextView mRightView;
    @BindView(R.id.root)
    View rootView;



    private Contact currentUser;
    private List<LogBean> records;
    private LogAdapter adapter;


    TextView modifyButton;
    Button saveButton;
    EditText nameInput, ageInput, phoneInput, address1Input, address2Input;

    private String mName, ageText, phoneText, address1Text, address2Text;
    /**
     * Static, so its value is shared across instances and set before launch; initViews keeps 1 and
     * turns any other value into 2, and the modify button later sets 3.
     */
    public static int editMode;
    private PopupWindow popupWindow;
    private EditText popupEdit;

    /**
     * Which record field the open popup edits: 1 drug, 2 check result, 3 operator; set when the
     * popup opens and read by the yes button.
     */
    private int editField;
    /**
     * Record the popup edits; the yes button saves it through logBeanDao.
     */
    private LogBean selectedRecord;
    // action 15 deletes, 5 opens the record, 4 does nothing, 1-3 edit a field in the popup
    private LogAdapter.OnLogItemClickListener itemListener = new LogAdapter.OnLogItemClickListener() {
        @Override
        public void onItemAction(LogBean record, int action, final int position, int value) {
            if(action == 15){

                new AlertDialog.Builder(UserManagerActivity0.this)
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Position is read only once the dialog is confirmed, inside the
                                // click handler.
                                LogBean removed = records.get(position);
                                // The record leaves the database and the shared list before the
                                // client is updated, so the size check and records.get(0) below
                                // see only the remaining records.
                                UfcApp.logBeanDao.delete(removed);
                                records.remove(removed);
                                adapter.notifyDataSetChanged();
                                //update user
                                if(records.size() == 0){
                                    // With no records left the date shows "-"; otherwise index 0
                                    // is the newest record, since the list is kept sorted newest
                                    // first.
                                    currentUser.setDate("-");
                                }else {
                                    currentUser.setDate(records.get(0).getDate());
                                }
                                // Count drops by one for the deleted record and the client row is
                                // written back.
                                currentUser.setCount(currentUser.getCount() - 1);
                                UfcApp.userDao.update(currentUser);


                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return;
            }else if(action == 5){

                LogBean bean = records.get(position);
                if(bean.isPic()){
                    Intent intent = new Intent(UserManagerActivity0.this, PhotoActivity.class);
                    intent.putExtra("url", bean.getPath());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(UserManagerActivity0.this, PlayerActivity.class);
                    intent.putExtra("url", "file://"+ bean.getPath());
                    startActivity(intent);

                }
                return;
            } else if (action == 4) {
                return;
            }

            // Kept so the yes button knows which record to change; the popup is centred 200 px
            // above the middle, and the window is dimmed to 40% until the dismiss listener
            // restores it.
            selectedRecord = record;
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, -200);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = .4f;
            getWindow().setAttributes(params);

            switch (action){

                case 1:
                    editField = 1;
                    popupEdit.setText(record.getDrug());
                    break;
                case 2:
                    editField = 2;
                    popupEdit.setText(record.getCheckResult());
                    break;
                case 3:
                    editField = 3;
                    popupEdit.setText(record.getOperator());
                    break;
            }
            // Puts the cursor after the prefilled text. For an action other than 1, 2 or 3,
            // editField keeps its last value and the text is left unchanged.
            popupEdit.setSelection(popupEdit.getText().length());

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_manager0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initViews, which uses mListView, mTitle and mRightView.
        ButterKnife.bind(this);

        // initViews must run first: it sets currentUser and fixes editMode, both read just below.
        initViews();

        if(editMode == 2){
            // The client's list is sorted in place and shared with the adapter, so later removals
            // from records show after notifyDataSetChanged. Outside state 2 the adapter gets an
            // empty list and records stays null.
            records = currentUser.getLogs();
            sort(records);
            adapter = new LogAdapter(this, records, itemListener);
        }else {
            adapter = new LogAdapter(this, new ArrayList<LogBean>(), itemListener);
        }
        mListView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        // Dismissing also runs the dismiss listener, which restores the window alpha.
        popupWindow.dismiss();
        super.onPause();
    }

    /**
     * Sorts in place, newest first: times 5, 9 and 7 come out as 9, 7, 5; equal times keep their
     * order, as Collections.sort is stable.
     */
    private void sort(List<LogBean> list){
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                LogBean left = (LogBean) o1;
                LogBean right = (LogBean) o2;
                if (left.getTime() > right.getTime())
                    return -1;
                else if (left.getTime() < right.getTime()) {
                    return 1;
                }
                return 0;
            }
        });
    }


    private void initViews(){
        // The popup holds one text field with yes and no buttons, both routed to onClick.
        View popView = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
        popupEdit = (EditText) popView.findViewById(R.id.et_pop);
        popView.findViewById(R.id.btn_yes).setOnClickListener(this);
        popView.findViewById(R.id.btn_no).setOnClickListener(this);
        popupWindow = new PopupWindow(popView,
                DisplayUtils.dip2px(this, 280f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the text field take input; outside touches plus a background drawable let
        // a tap outside close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });



        // The client form and buttons sit in a list header. The header takes list position 0, so
        // row positions are one higher than record indexes; it is no selectable row, so its id -1
        // never reaches the click handlers.
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_top_view0, null);
        saveButton = (Button) headerView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        modifyButton = (Button) headerView.findViewById(R.id.btn_modify);
        modifyButton.setOnClickListener(this);
        nameInput = (EditText) headerView.findViewById(R.id.et_name);
        ageInput = (EditText) headerView.findViewById(R.id.et_age);
        phoneInput = (EditText) headerView.findViewById(R.id.et_num);
        address1Input = (EditText) headerView.findViewById(R.id.et_address1);
        address2Input = (EditText)headerView.findViewById(R.id.et_address2);
        mListView.addHeaderView(headerView, null, false);

        mTitle.setText("客户档案管理");
        int index;
        // A new client gets an empty editable form with no delete or modify button.
        if(editMode == 1){
            mRightView.setVisibility(View.GONE);
            modifyButton.setVisibility(View.GONE);
            editMode = 1;
        }else {
            mRightView.setText("删除");
            saveButton.setText("添加检查记录");

            // Index into UserListActivity0.users; a missing extra falls back to 0.
            index = getIntent().getIntExtra("position", 0);
            currentUser = UserListActivity0.users.get(index);

            // Fields start read-only; the modify button enables them.
            nameInput.setEnabled(false);
            nameInput.setText(currentUser.getName());
            ageInput.setEnabled(false);
            // The age field shows the contact's type value, and updateUser writes the age back
            // into it.
            ageInput.setText(String.valueOf(currentUser.getType()));
            phoneInput.setEnabled(false);
            phoneInput.setText(currentUser.getNumber());
            address1Input.setEnabled(false);
            address1Input.setText(currentUser.getRemark());
            address2Input.setEnabled(false);
            address2Input.setText(currentUser.getLastCall());

            // Any editMode other than 1 ends up here as 2.
            editMode = 2;

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                    new AlertDialog.Builder(UserManagerActivity0.this)
                            .setMessage("确定要删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the row id rather than the position, because the header
                                    // shifts positions by one. This holds only while the adapter's
                                    // id equals the record index.
                                    LogBean removed = records.get((int)id);
                                    UfcApp.logBeanDao.delete(removed);
                                    records.remove(removed);
                                    adapter.notifyDataSetChanged();
                                    //update user
                                    if(records.size() == 0){
                                        currentUser.setDate("-");
                                    }else {
                                        currentUser.setDate(records.get(0).getDate());
                                    }
                                    currentUser.setCount(currentUser.getCount() - 1);
                                    UfcApp.userDao.update(currentUser);

                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return true;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The header is not selectable, so only record rows reach here; the row id
                    // serves as record index for the same reason as the long press.
                    LogBean bean = records.get((int)id);
                    if(bean.isPic()){
                        Intent intent = new Intent(UserManagerActivity0.this, PhotoActivity0.class);
                        intent.putExtra("url", bean.getPath());
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(UserManagerActivity0.this, PlayerActivity0.class);
                        intent.putExtra("url", "file://"+ bean.getPath());
                        startActivity(intent);

                    }
                }
            });
        }


    }


    /**
     * Bound by the generated binding class; the right button is visible only in state 2, where
     * currentUser and records are set.
     */
    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onViewClick(View view){
        switch (view.getId()){


            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                new AlertDialog.Builder(UserManagerActivity0.this)
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The client row is deleted first, then each of its records,
                                // before the screen closes.
                                UfcApp.userDao.delete(currentUser);
                                for(LogBean bean : records){
                                    UfcApp.logBeanDao.delete(bean);
                                }
                                showToast("删除用户成功");
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is done: BrowseActivity opened from the live view previews again.
        BrowseActivity.previewMode = true;
        // Result code 10 carries the chosen file's path; other results add nothing, and request
        // code 100 is not checked.
        if(resultCode == 10){
            String path = data.getStringExtra("path");
            // The first 8 characters of the file name must be digits: for 12345678x.jpg, time is
            // 12345678 and the name becomes 1234-56-78 after dashes at index 4, then 7 (counting
            // the first dash). Shorter names throw StringIndexOutOfBoundsException, non-digits
            // NumberFormatException.
            String sub = path.substring(path.lastIndexOf("/") + 1, path.length());
            StringBuilder name = new StringBuilder(sub.substring(0, 8));
            int time = Integer.parseInt(name.toString());
            name.insert(4, "-");
            name.insert(7, "-");

            LogBean record;
            // Paths ending in jpg are photo records, anything else plays as video; drug, check
            // result and operator start empty.
            if(path.endsWith("jpg")){
                record = new LogBean(null, currentUser.getId(), name.toString(), time, true, path,"","","");
            }else {
                record = new LogBean(null, currentUser.getId(), name.toString(), time, false, path,"","","");
            }
            // Duplicates are judged by LogBean's equals against the client's current records.
            if(currentUser.getLogs().contains(record)) {
                showToast("该记录已添加过");
                return;
            }

            UfcApp.logBeanDao.insert(record);

            // clearLogs runs before getLogs is read again; a new sorted list and adapter replace
            // the old ones, and index 0 then gives the newest date.
            currentUser.clearLogs();
            records = currentUser.getLogs();
            sort(records);
            adapter = new LogAdapter(UserManagerActivity0.this, records, itemListener);
            mListView.setAdapter(adapter);

            currentUser.setDate(records.get(0).getDate());
            currentUser.setCount(currentUser.getCount() + 1);
            UfcApp.userDao.update(currentUser);
        }

    }

    /**
     * Used in state 1; stops on a failed check, and on success inserts the client and closes the
     * screen. Integer.valueOf throws NumberFormatException when the age text is not a whole
     * number.
     */
    public void addUser(){
        if(!validateInput()){
            return;
        }


        Contact user = new Contact(null,0, Integer.valueOf(ageText), 0, mName, phoneText, address1Text, address2Text, "-");
        // Duplicates are judged by Contact's equals against the list held by UserListActivity0.
        if(UserListActivity0.users.contains(user)){
            showToast("该用户已添加过");
            return;
        }
        UfcApp.userDao.insert(user);
        showToast("新增用户成功");
        finish();

    }

    /**
     * Used in state 3: writes the form back onto the shown client, saves it and closes the screen.
     */
    public void updateUser(){
        if(!validateInput()){
            return;
        }
        currentUser.setName(mName);
        currentUser.setType(Integer.valueOf(ageText));
        currentUser.setNumber(phoneText);
        currentUser.setRemark(address1Text);
        currentUser.setLastCall(address2Text);
        UfcApp.userDao.update(currentUser);
        showToast("修改用户成功");
        finish();


    }

    /**
     * Copies the trimmed form text into the fields read by addUser and updateUser, so it must run
     * before they build or change a client. Name, age and phone are required, checked in that
     * order with a toast for the first empty one; both addresses may be empty.
     */
    private boolean validateInput(){
        mName = nameInput.getText().toString().trim();
        ageText = ageInput.getText().toString().trim();
        phoneText = phoneInput.getText().toString().trim();
        address1Text = address1Input.getText().toString().trim();
        address2Text = address2Input.getText().toString().trim();

        if(TextUtils.isEmpty(mName)){
            showToast("姓名为空");
            return false;
        }else if(TextUtils.isEmpty(ageText)){
            showToast("年龄为空");
            return false;
        }else if(TextUtils.isEmpty(phoneText)){
            showToast("电话号码为空");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_save:
                if(editMode == 1){
                    addUser();
                }else if(editMode == 2){
                    // Set false so BrowseActivity acts as a picker; onActivityResult sets it back
                    // to true.
                    BrowseActivity.previewMode = false;
                    Intent intent = new Intent(this, BrowseActivity.class);
                    intent.putExtra(UfcApp.deviceFlagKey, true);
                    startActivityForResult(intent, 100);
                }else if(editMode == 3){
                    updateUser();
                }
                break;
            // Switches to state 3: hides delete and modify, unlocks the form and turns the save
            // button into a save action.
            case R.id.btn_modify:
                mRightView.setVisibility(View.GONE);
                modifyButton.setVisibility(View.GONE);

                nameInput.setEnabled(true);
                ageInput.setEnabled(true);
                phoneInput.setEnabled(true);
                address1Input.setEnabled(true);
                address2Input.setEnabled(true);

                saveButton.setText("保存");
                editMode = 3;

                break;
            // Writes the popup text into the field chosen by editField, saves the record, redraws
            // the list and closes the popup.
            case R.id.btn_yes:

                switch (editField){
                    case 1:
                        selectedRecord.setDrug(popupEdit.getText().toString().trim());
                        break;
                    case 2:
                        selectedRecord.setCheckResult(popupEdit.getText().toString().trim());
                        break;
                    case 3:
                        selectedRecord.setOperator(popupEdit.getText().toString().trim());
                        break;
                }

                UfcApp.logBeanDao.update(selectedRecord);

                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
                break;
            case R.id.btn_no:
                popupWindow.dismiss();
                break;

            default:

        }

    }
}
