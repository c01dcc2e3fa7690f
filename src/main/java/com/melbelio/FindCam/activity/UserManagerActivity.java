/*
 * Shows one customer from a static user list: blank and editable for creating a customer, or
 * filled and locked for viewing, with a header form above a list of the customer's photo and video
 * records. The static mode field steers everything: initViews loads the customer and switches to
 * view mode, the modify button moves to edit mode, and the save button then creates a customer,
 * picks a new record or saves edits. Records are kept newest first in a list that runs parallel to
 * checkStates, and each add or delete also updates the customer's latest date and record count in
 * the database. Row actions arrive through the adapter's callback, single-field edits go through a
 * popup, and the report and extra-info screens receive the customer through a static on UfcApp.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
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

public class UserManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Popup for editing one text field of a record; showing it dims the window, and its dismiss
     * listener restores full opacity.
     */
    private PopupWindow editPopup;
    /**
     * Customer shown here, taken from UserListActivity.users in view and edit mode; stays null in
     * create mode.
     */
    private Contact currentUser;
    /**
     * Records of the customer, sorted newest first; left unset in create mode.
     */
    private List<LogBean> records;
    EditText nameInput;
    TextView modifyButton;
    EditText ageInput;
    EditText numberInput;
    EditText address1Input;
    EditText address2Input;
    Switch sexSwitch;
    private int sex;
    private String mName;
    private String age;
    private String number;
    private String address1;
    private String address2;
    Button saveButton = null;
    Button genReportButton = null;
    Button otherInfoButton = null;
    /**
     * Which record field the popup edits: 1 drug, 2 check result, 3 operator; set when the popup
     * opens and read when it is confirmed.
     */
    private int editField;
    /**
     * Record whose field the popup is editing, kept until the popup is confirmed.
     */
    private LogBean editingRecord;
    private EditText popupInput;

    @BindView(R.id.list_view)
    ListView mListView;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.root)
    View rootView;

    public static int mode;	//1-创建，2-查看，3-编辑
    private LogAdapter adapter;
    /**
     * One entry per record at the same index, 1 for checked and 0 otherwise; each removal from
     * records must remove the same index here.
     */
    private List<Integer> checkStates;
    /**
     * Number of checked records, raised and lowered by the adapter's check callback and zeroed
     * with checkStates.
     */
    private int checkedCount;

    /**
     * Receives row actions: 15 deletes after confirmation, 5 opens the record, 4 toggles its
     * check, and any other action opens the edit popup.
     */
    private LogAdapter.OnLogItemClickListener itemListener = new LogAdapter.OnLogItemClickListener() {

        @Override
        public void onItemAction(final LogBean log, int action, final int pos, int value) {
            if (action == 15) {
                //删除记录
                new AlertDialog.Builder(UserManagerActivity.this)
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogBean bean = records.get(pos);
                                UfcApp.logBeanDao.delete(bean);
                                records.remove(bean);
                                // remove(int) returns the removed flag, so the count drops by one
                                // only if the deleted row was checked.
                                checkedCount -= checkStates.remove(pos);
                                adapter.notifyDataSetChanged();
                                updateButtonVisibility();

                                // Because records are sorted newest first, index 0 holds the
                                // latest date; with no records left the date falls back to "-".
                                if (records.size() == 0) {
                                    currentUser.setDate("-");
                                } else {
                                    currentUser.setDate(records.get(0).getDate());
                                }
                                // The stored record count drops by one to match the deleted
                                // record.
                                currentUser.setCount(currentUser.getCount() - 1);
                                UfcApp.userDao.update(currentUser);
                            }
                        })
                        .setNegativeButton("取消", null).show();
            } else if (action == 5) {
                //查看记录
                LogBean bean = records.get(pos);
                if (bean.isPic()) {
                    Intent it = new Intent(UserManagerActivity.this, PhotoActivity.class);
                    it.putExtra("url", bean.getPath());
                    startActivity(it);
                } else {
                    //自定义播放
                    Intent it = new Intent(UserManagerActivity.this, PlayerActivity.class);
                    it.putExtra("url", "file://" + bean.getPath());
                    startActivity(it);
                }
            } else if (action == 4) {
                //勾选记录图片
                if (value == 1) {
                    // A value of 1 means checked; any other value counts as unchecked.
                    checkedCount++;
                } else {
                    checkedCount--;
                }
                System.out.println("chk: pos=" + pos + ",v=" + value + ", mCountCheckBox=" + checkedCount);
                // Only warns: the check stays set, and the report later uses just the first two
                // checked records.
                if (checkedCount > 2) {
                    showToast("检查记录图片勾选2个就好，生成报告时只能显示2个");
                }
            } else {
                editingRecord = log;
                // The popup is centred on the root view and raised 200 pixels.
                editPopup.showAtLocation(rootView, Gravity.CENTER, 0, -200);
                //设置背景半透明
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Dims the window behind the popup; the dismiss listener sets alpha back to 1.
                params.alpha = 0.4f;
                getWindow().setAttributes(params);
                //1-服用药物，2-检查结果，3-操作人
                switch (action) {
                    case 1:
                        editField = 1;
                        popupInput.setText(log.getDrug());
                        break;
                    case 2:
                        editField = 2;
                        popupInput.setText(log.getCheckResult());
                        break;
                    case 3:
                        editField = 3;
                        popupInput.setText(log.getOperator());
                        break;
                }
                // Puts the cursor after the existing text.
                popupInput.setSelection(popupInput.getText().length());
            }
        }
    };

    /**
     * Sorts newest first by record time: for times 5 and 3 compare returns -1, so the record with
     * time 5 comes first; Collections.sort is stable, so equal times keep their order.
     */
    private void sort(List<LogBean> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				LogBean left = (LogBean) o1;
				LogBean right = (LogBean) o2;
                return compareByTime(left, right);
			}

            // 按时间排序
			public int compareByTime(LogBean left, LogBean right) {
				if (left.getTime() > right.getTime())
					return -1;
				else if (left.getTime() < right.getTime())
					return 1;
				else
					return 0;
			}
		});
	}

	@Override
	protected void onPause() {
		// Closing the popup here also runs its dismiss listener, restoring window opacity before
		// the activity leaves the foreground.
		editPopup.dismiss();
		super.onPause();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

		// initViews must run first: it loads currentUser and sets mode to 2 for an existing
		// customer, which the branch below relies on.
		initViews();

        checkStates = new ArrayList<>();
        checkedCount = 0;
        if (mode == 2) {
            records = currentUser.getLogs();
            sort(records);
            resetCheckStates(records);
            adapter = new LogAdapter(this, records, checkStates, itemListener);
        } else {
            // In create mode the list starts empty and records stays unset.
            adapter = new LogAdapter(this, new ArrayList<LogBean>(), checkStates, itemListener);
        }
        mListView.setAdapter(adapter);

        updateButtonVisibility();
	}

    /**
     * Rebuilds checkStates with one unchecked entry per record and zeroes the count; an empty list
     * leaves both empty.
     */
    private void resetCheckStates(List<LogBean> records) {
        checkStates.clear();
        checkedCount = 0;
        if (records.size() == 0) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            checkStates.add(0);
        }
    }

    /**
     * The report and extra-info buttons show only while the adapter holds at least one record.
     */
    private void updateButtonVisibility() {
        if (adapter.getCount() > 0) {
            genReportButton.setVisibility(View.VISIBLE);	//生成报告
            otherInfoButton.setVisibility(View.VISIBLE);	//查看其它信息
        } else {
            genReportButton.setVisibility(View.GONE);	//生成报告
            otherInfoButton.setVisibility(View.GONE);	//查看其它信息
        }
    }

	private void initViews() {

		//创建弹出框
		View popupLayout = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
		popupInput = (EditText) popupLayout.findViewById(R.id.et_pop);
		popupLayout.findViewById(R.id.btn_yes).setOnClickListener(this);
		popupLayout.findViewById(R.id.btn_no).setOnClickListener(this);

		// 280 dp wide with height fitting its content; focusable so the text field can take input,
		// and the background drawable with outside touch lets a tap outside close it.
		editPopup = new PopupWindow(popupLayout, DisplayUtils.dip2px(this, 280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		editPopup.setFocusable(true);
		editPopup.setOutsideTouchable(true);
		editPopup.setBackgroundDrawable(new ColorDrawable());
		editPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

        //底部两个按钮
        genReportButton = (Button) findViewById(R.id.btn_gen_report);
        genReportButton.setOnClickListener(this);
        otherInfoButton = (Button) findViewById(R.id.btn_other_info);
        otherInfoButton.setOnClickListener(this);

		//列表头部
		View headerView = LayoutInflater.from(this).inflate(R.layout.list_top_view, null);
        saveButton = (Button) headerView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
		modifyButton = (Button) headerView.findViewById(R.id.btn_modify);
		modifyButton.setOnClickListener(this);

		nameInput = (EditText) headerView.findViewById(R.id.et_name);
		ageInput = (EditText) headerView.findViewById(R.id.et_age);
		numberInput = (EditText) headerView.findViewById(R.id.et_num);
		address1Input = (EditText) headerView.findViewById(R.id.et_address1);
		address2Input = (EditText) headerView.findViewById(R.id.et_address2);
        sexSwitch = (Switch) headerView.findViewById(R.id.sw_sex);
        sexSwitch.setChecked(false);
        sexSwitch.setText(getResources().getText(R.string.btn_sw_off));
        sexSwitch.setSwitchTextAppearance(this, R.style.sw_false);
        // Label and style follow the checked state; the listener is set before view mode calls
        // setChecked, so a loaded customer gets the matching label.
        sexSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sexSwitch.setSwitchTextAppearance(UserManagerActivity.this, R.style.sw_true);
                    sexSwitch.setText(getResources().getText(R.string.btn_sw_on));
                } else {
                    sexSwitch.setSwitchTextAppearance(UserManagerActivity.this, R.style.sw_false);
                    sexSwitch.setText(getResources().getText(R.string.btn_sw_off));
                }
            }
        });
		// The header occupies list position 0, so list positions are one ahead of record indexes. It
		// is no selectable row, so its id -1 never reaches the click handlers.
		mListView.addHeaderView(headerView, null, false);

        rootView.setBackgroundColor(getResources().getColor(R.color.gray_alpha2));
		mTitle.setText("客户档案详情");

		// Create mode keeps the form editable and hides the modify button.
		if (mode == 1) {			/*新建用户模式下*/
			modifyButton.setVisibility(View.INVISIBLE);
			mode = 1;
		} else {
            saveButton.setText("添加检查记录");
			// The customer's index in UserListActivity.users comes from the "position" extra, 0
			// when it is missing.
			int pos =getIntent().getIntExtra("position", 0);
			currentUser = UserListActivity.users.get(pos);
			sexSwitch.setChecked(currentUser.getStatus() == 1);
			sexSwitch.setEnabled(false);
			nameInput.setEnabled(false);
			nameInput.setText(currentUser.getName());
			ageInput.setEnabled(false);
			// Age is held in the customer's type field, address 1 in remark and address 2 in
			// lastCall; saveModifiedUser writes them back the same way.
			ageInput.setText(String.valueOf(currentUser.getType()));
			numberInput.setEnabled(false);
			numberInput.setText(currentUser.getNumber());
			address1Input.setEnabled(false);
			address1Input.setText(currentUser.getRemark());
			address2Input.setEnabled(false);
			address2Input.setText(currentUser.getLastCall());
			mode = 2;	//进入详情模式

            // Long press offers the same confirmed delete as action 15, but indexes records by the
            // row id rather than the position, which counts the header.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, final long id) {
                    new AlertDialog.Builder(UserManagerActivity.this)
                            .setMessage("确定要删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogBean bean = records.get((int)id);
                                    UfcApp.logBeanDao.delete(bean);
                                    records.remove(bean);
                                    checkedCount -= checkStates.remove((int)id);
                                    adapter.notifyDataSetChanged();
                                    updateButtonVisibility();

                                    if (records.size() == 0) {
                                        currentUser.setDate("-");
                                    } else {
                                        currentUser.setDate(records.get(0).getDate());
                                    }
                                    currentUser.setCount(currentUser.getCount() - 1);
                                    UfcApp.userDao.update(currentUser);
                                }
                            })
                            .setNegativeButton("取消", null).show();
                    return true;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Opens the tapped record like action 5, as picture or video.
                    LogBean bean = records.get((int)id);
                    if (bean.isPic()) {
                        Intent it = new Intent(UserManagerActivity.this, PhotoActivity.class);
                        it.putExtra("url", bean.getPath());
                        startActivity(it);
                    } else {
                        //自定义播放
                        Intent it = new Intent(UserManagerActivity.this, PlayerActivity.class);
                        it.putExtra("url", "file://" + bean.getPath());
                        startActivity(it);
                    }
                }
            });
		}
	}

    /**
     * Handles the title-bar buttons: left closes the screen, right deletes the whole customer
     * after confirmation.
     */
    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                new AlertDialog.Builder(this)
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the customer, then each of its records, from the
                                // database before closing.
                                UfcApp.userDao.delete(currentUser);
                                for (LogBean bean : records) {
                                    UfcApp.logBeanDao.delete(bean);
                                }

                                UserManagerActivity.this.showToast("删除用户成功");

                                UserManagerActivity.this.finish();
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is done: BrowseActivity opened from the home screen previews again.
        BrowseActivity.previewMode = true;
        // Only resultCode 10 carries a picked file; the request code is not checked.
        if (resultCode == 10) {
            String logPath = data.getStringExtra("path");

            //格式：yyyyMMddHHmmss.jpg
            StringBuilder sb = new StringBuilder(logPath.substring(logPath.lastIndexOf("/") + 1, logPath.length()).substring(0, 12));
            // The first 8 digits become the numeric day value stored with the record.
            int date = Integer.parseInt(sb.toString().substring(0, 8));
            // Tracing "YYYYMMDDhhmm", the four inserts give "YYYY-MMDDhhmm", "YYYY-MM-DDhhmm",
            // "YYYY-MM-DD hhmm" and "YYYY-MM-DD hh:mm"; each index counts the characters already
            // inserted.
            sb.insert(4, "-");
            sb.insert(7, "-");
            sb.insert(10, " ");
            sb.insert(13, ":");

            LogBean bean = null;
            // Paths ending in jpg become picture records and all others video records, each tagged
            // with the current operator name from UfcApp.
            if (logPath.endsWith("jpg")) {
                bean = new LogBean(null, currentUser.getId(), sb.toString(), date, true, logPath, "", "", UfcApp.curUserName);
            } else {
                bean = new LogBean(null, currentUser.getId(), sb.toString(), date, false, logPath, "", "", UfcApp.curUserName);
            }
            // A record equal to one the customer already has is refused instead of stored twice.
            if (currentUser.getLogs().contains(bean)) {
                showToast("该记录已添加过");
            } else {
                UfcApp.logBeanDao.insert(bean);

                //重新刷新数据
                currentUser.clearLogs();
                records = currentUser.getLogs();
                sort(records);
                resetCheckStates(records);
                adapter = new LogAdapter(this, records, checkStates, itemListener);
                mListView.setAdapter(adapter);

                // The newest record's date becomes the customer's latest date, and the count rises
                // by one.
                currentUser.setDate(records.get(0).getDate());
                currentUser.setCount(currentUser.getCount() + 1);
                UfcApp.userDao.update(currentUser);

                updateButtonVisibility();
            }
        }
    }

	/**
	 * 新增用户
	 */
	public void saveNewUser() {
		// Needs a non-empty name and age; the new customer starts with count 0 and date "-", and
		// one already in the loaded user list is refused.
		if(validateInput()){
			Contact contact = new Contact(null, sex,
					Integer.parseInt(age), 0,
					mName, number, address1, address2, "-");
			if (UserListActivity.users.contains(contact)) {
				this.showToast("该用户已添加过");
			} else {
				UfcApp.userDao.insert(contact);
				this.showToast("新增用户成功");
				finish();
			}
		}
	}

    /**
     * Copies each form field, trimmed, into the member fields the save methods read, with sex 1
     * when the switch is on; only name and age must be non-empty.
     */
    private boolean validateInput() {
    	sex = sexSwitch.isChecked() ? 1 : 0;
		mName = nameInput.getText().toString().trim();
		age = ageInput.getText().toString().trim();
		number = numberInput.getText().toString().trim();
		address1 = address1Input.getText().toString().trim();
		address2 = address2Input.getText().toString().trim();
		if (TextUtils.isEmpty(mName)) {
			this.showToast("姓名为空");
			return false;
		} else if (TextUtils.isEmpty(age)) {
			this.showToast("年龄为空");
			return false;
		}
		return true;
    }

    /**
     * Writes the validated form into the loaded customer, stores it and closes the screen.
     */
    public void saveModifiedUser() {
		if(validateInput()){
			currentUser.setStatus(sex);
			currentUser.setName(mName);
			currentUser.setType(Integer.valueOf(age));
			currentUser.setNumber(number);
			currentUser.setRemark(address1);
			currentUser.setLastCall(address2);
            UfcApp.userDao.update(currentUser);
			this.showToast("修改用户成功");
			finish();
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Save does different work per mode: create a customer, pick a new record, or save
                // edits.
                if (mode == 1) {
                    saveNewUser();
                } else if (mode == 2) {
                    //添加检查记录
                    BrowseActivity.previewMode = false;
                    startActivityForResult(new Intent(this, BrowseActivity.class), 100);
                } else if (mode == 3) {
                    saveModifiedUser();
                }
                break;
            case R.id.btn_modify:
                // Unlocks the form and switches to edit mode, so the next save stores the changes.
                sexSwitch.setEnabled(true);
                modifyButton.setVisibility(View.INVISIBLE);
                nameInput.setEnabled(true);
                ageInput.setEnabled(true);
                numberInput.setEnabled(true);
                address1Input.setEnabled(true);
                address2Input.setEnabled(true);
                saveButton.setText("保存");
                mode = 3;	//进入编辑模式
                break;
            case R.id.btn_gen_report:
                // Picks the first two checked records, by index into records, as region and zone.
                records = currentUser.getLogs();
                int len = records.size();
                if (len > 0) {
                    Integer region = null;
                    Integer zone = null;
                    int count = 0;
                    int i = 0;
                    for (Integer c : checkStates) {
                        if (c == 1) {
                            count++;
                            if (count == 1) {
                                region = i;
                            } else if (count == 2) {
                                zone = i;
                            }
                        }
                        i++;
                    }
                    // With nothing checked, region falls back to index 0, the newest record.
                    if (region == null) {
                        region = 0;
                    }

                    currentUser.setRegion(records.get(region).getPath());

                    // With a single record only region is set, and zone keeps its previous value.
                    if (len > 1) {
                        // Without a second check, zone takes a different record: index 0 if region
                        // is 1 or more, else 1; only index 2 checked gives region 2 and zone 0,
                        // nothing checked gives region 0 and zone 1.
                        if (zone == null) {
                            if (region >= 1) {
                                zone = 0;
                            } else {
                                zone = 1;
                            }
                        }
                        currentUser.setZone(records.get(zone).getPath());
                    }
                } else {
                    // With no records both report paths are cleared.
                    currentUser.setRegion("");
                    currentUser.setZone("");
                }
                // The report screen reads the customer from this static instead of an intent
                // extra.
                UfcApp.currentContact = currentUser;

                startActivity(new Intent(this, UserManagerGenReportActivity.class));
                break;
            case R.id.btn_other_info:
                Intent it = new Intent(this, UserManagerOtherInfoActivity.class);
                UfcApp.currentContact = currentUser;
                startActivity(it);
                break;
            case R.id.btn_no:
                editPopup.dismiss();
                break;
            case R.id.btn_yes:
                switch (editField) {
                    case 1:
                        // Stores the trimmed popup text in the field chosen when the popup opened,
                        // then saves the record, refreshes the rows and closes the popup.
                        editingRecord.setDrug(popupInput.getText().toString().trim());
                        break;
                    case 2:
                        editingRecord.setCheckResult(popupInput.getText().toString().trim());
                        break;
                    case 3:
                        editingRecord.setOperator(popupInput.getText().toString().trim());
                        break;
                }
                UfcApp.logBeanDao.update(editingRecord);
                adapter.notifyDataSetChanged();
                editPopup.dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_manager;
    }
}
