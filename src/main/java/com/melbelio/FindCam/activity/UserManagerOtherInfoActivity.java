/*
 * Shows a form for the contact held in UfcApp.currentContact, fills it from that contact and
 * writes it back through UfcApp.userDao when the right header button is tapped. Each group of
 * check boxes is packed into one int as a bit mask, and each free-text field goes into one string
 * property of Contact. These values reuse Contact properties whose names do not match the form,
 * such as email, address, gender, age and rank. onCreate must bind the views before initHeader and
 * fillForm run, and fillForm runs last so that stored values replace the default timestamps.
 */
package com.melbelio.FindCam.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.qiaozhi2.R;

/**
 * Handles clicks in two ways: ButterKnife routes the two header buttons to onViewClick, and this
 * activity registers itself as the listener for the form controls, which lands in onClick.
 */
public class UserManagerOtherInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.root)
    View rootView;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.btn_right)
    TintStateImage mbtn_right;


    /**
     * Both fields start with the current timestamp from initHeader, and fillForm may then replace
     * it with stored text; they are saved to email and address.
     */
    EditText checkTimeEdit=null;
    EditText endTimeEdit=null;

    /**
     * linCbxN stands for bit N of the gender mask, so the eight boxes fill bits 0x01 through 0x80.
     */
    CheckBox linCbx0,linCbx1,linCbx2,linCbx3,linCbx4,linCbx5,linCbx6,linCbx7;
    EditText linOtherEdit;

    /**
     * The box is saved as age, with 1 for checked and 0 for unchecked, and its text field is saved
     * as nickname.
     */
    CheckBox yinDCheckBox;
    EditText yinDOtherEdit;

    /**
     * These three RadioButtons encode level as 1, 2 or 3; exclusiveFenMw1 to 3 keep at most one of
     * them checked.
     */
    RadioButton fenMwRadio1,fenMwRadio2,fenMwRadio3;
    /**
     * fenMwXingZCbxN stands for bit N of the score mask (0x01 to 0x40), and the text beside it is
     * stored as company.
     */
    CheckBox fenMwXingZCbx0,fenMwXingZCbx1,fenMwXingZCbx2,fenMwXingZCbx3,fenMwXingZCbx4,fenMwXingZCbx5,fenMwXingZCbx6;
    EditText fenMwXingZOtherEdit;

    /**
     * gongJinCbxN stands for bit N of the rank mask, so the eleven boxes reach 0x400; the text
     * beside them is stored as branch.
     */
    CheckBox gongJinCbx0,gongJinCbx1,gongJinCbx2,gongJinCbx3,gongJinCbx4,gongJinCbx5,gongJinCbx6,gongJinCbx7,gongJinCbx8,gongJinCbx9,gongJinCbx10;
    EditText gongJinOtherEdit;

    /**
     * diagnCbxN stands for bit N of the priority mask (0x01 to 0x40); the other text goes to title
     * and the memo goes to city.
     */
    CheckBox diagnCbx0,diagnCbx1,diagnCbx2,diagnCbx3,diagnCbx4,diagnCbx5,diagnCbx6;
    EditText diagnOtherEdit;
    EditText diagnMemoEdit;

    /**
     * Points at the same object as UfcApp.currentContact, so saveForm edits that shared object in
     * place before saving it.
     */
    private Contact userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_manager_other_info;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fills the @BindView fields, which initHeader needs for mTitle and mbtn_right.
        ButterKnife.bind(this);

        // userInfo must be set before fillForm, which reads it with no null check.
        loadUserInfo();

        // The plain findViewById fields are null until this runs, and both initHeader and fillForm
        // write to them.
        bindViews();

        // Runs before fillForm so that a stored check time or end time overwrites the timestamp
        // written here.
        initHeader();

        fillForm();


    }
    private void loadUserInfo(){
        // Copies the reference and not the object, so every setter in saveForm changes the shared
        // currentContact.
        userInfo= UfcApp.currentContact;

    }
    /**
     * Looks up each form control by id and sets this activity as the click listener for every box
     * and radio button; only the three radio ids do anything in onClick.
     */
    private void bindViews(){
        checkTimeEdit = (EditText) findViewById(R.id.etCheckTime);
        endTimeEdit = (EditText) findViewById(R.id.etEnsesEndTime);

        linCbx0 = (CheckBox) findViewById(R.id.ckLinCBX_0);
        linCbx1 = (CheckBox) findViewById(R.id.ckLinCBX_1);
        linCbx2 = (CheckBox) findViewById(R.id.ckLinCBX_2);
        linCbx3 = (CheckBox) findViewById(R.id.ckLinCBX_3);
        linCbx4 = (CheckBox) findViewById(R.id.ckLinCBX_4);
        linCbx5 = (CheckBox) findViewById(R.id.ckLinCBX_5);
        linCbx6 = (CheckBox) findViewById(R.id.ckLinCBX_6);
        linCbx7 = (CheckBox) findViewById(R.id.ckLinCBX_7);
        linCbx0.setOnClickListener(this);
        linCbx1.setOnClickListener(this);
        linCbx2.setOnClickListener(this);
        linCbx3.setOnClickListener(this);
        linCbx4.setOnClickListener(this);
        linCbx5.setOnClickListener(this);
        linCbx6.setOnClickListener(this);
        linCbx7.setOnClickListener(this);
        linOtherEdit = (EditText) findViewById(R.id.etLinCBX_other);


        yinDCheckBox=(CheckBox) findViewById(R.id.ckYinD_0);
        yinDOtherEdit=(EditText) findViewById(R.id.etYinD_other);

        fenMwRadio1 = (RadioButton) findViewById(R.id.ckFenMW_1);
        fenMwRadio2 = (RadioButton) findViewById(R.id.ckFenMW_2);
        fenMwRadio3 = (RadioButton) findViewById(R.id.ckFenMW_3);
        fenMwRadio1.setOnClickListener(this);
        fenMwRadio2.setOnClickListener(this);
        fenMwRadio3.setOnClickListener(this);

        fenMwXingZCbx0 = (CheckBox) findViewById(R.id.ckFenMWXingZ_0);
        fenMwXingZCbx1 = (CheckBox) findViewById(R.id.ckFenMWXingZ_1);
        fenMwXingZCbx2 = (CheckBox) findViewById(R.id.ckFenMWXingZ_2);
        fenMwXingZCbx3 = (CheckBox) findViewById(R.id.ckFenMWXingZ_3);
        fenMwXingZCbx4 = (CheckBox) findViewById(R.id.ckFenMWXingZ_4);
        fenMwXingZCbx5 = (CheckBox) findViewById(R.id.ckFenMWXingZ_5);
        fenMwXingZCbx6 = (CheckBox) findViewById(R.id.ckFenMWXingZ_6);
        fenMwXingZCbx0.setOnClickListener(this);
        fenMwXingZCbx1.setOnClickListener(this);
        fenMwXingZCbx2.setOnClickListener(this);
        fenMwXingZCbx3.setOnClickListener(this);
        fenMwXingZCbx4.setOnClickListener(this);
        fenMwXingZCbx5.setOnClickListener(this);
        fenMwXingZCbx6.setOnClickListener(this);
        fenMwXingZOtherEdit = (EditText) findViewById(R.id.etFenMWXingZ_other);

        gongJinCbx0 = (CheckBox) findViewById(R.id.ckGongJin_0);
        gongJinCbx1 = (CheckBox) findViewById(R.id.ckGongJin_1);
        gongJinCbx2 = (CheckBox) findViewById(R.id.ckGongJin_2);
        gongJinCbx3 = (CheckBox) findViewById(R.id.ckGongJin_3);
        gongJinCbx4 = (CheckBox) findViewById(R.id.ckGongJin_4);
        gongJinCbx5 = (CheckBox) findViewById(R.id.ckGongJin_5);
        gongJinCbx6 = (CheckBox) findViewById(R.id.ckGongJin_6);
        gongJinCbx7 = (CheckBox) findViewById(R.id.ckGongJin_7);
        gongJinCbx8 = (CheckBox) findViewById(R.id.ckGongJin_8);
        gongJinCbx9 = (CheckBox) findViewById(R.id.ckGongJin_9);
        gongJinCbx10 = (CheckBox) findViewById(R.id.ckGongJin_10);
        gongJinOtherEdit = (EditText) findViewById(R.id.etGongJin_other);
        gongJinCbx0.setOnClickListener(this);
        gongJinCbx1.setOnClickListener(this);
        gongJinCbx2.setOnClickListener(this);
        gongJinCbx3.setOnClickListener(this);
        gongJinCbx4.setOnClickListener(this);
        gongJinCbx5.setOnClickListener(this);
        gongJinCbx6.setOnClickListener(this);
        gongJinCbx7.setOnClickListener(this);
        gongJinCbx8.setOnClickListener(this);
        gongJinCbx9.setOnClickListener(this);
        gongJinCbx10.setOnClickListener(this);

        diagnCbx0 = (CheckBox) findViewById(R.id.ckDiagn_0);
        diagnCbx1 = (CheckBox) findViewById(R.id.ckDiagn_1);
        diagnCbx2 = (CheckBox) findViewById(R.id.ckDiagn_2);
        diagnCbx3 = (CheckBox) findViewById(R.id.ckDiagn_3);
        diagnCbx4 = (CheckBox) findViewById(R.id.ckDiagn_4);
        diagnCbx5 = (CheckBox) findViewById(R.id.ckDiagn_5);
        diagnCbx6 = (CheckBox) findViewById(R.id.ckDiagn_6);
        diagnCbx0.setOnClickListener(this);
        diagnCbx1.setOnClickListener(this);
        diagnCbx2.setOnClickListener(this);
        diagnCbx3.setOnClickListener(this);
        diagnCbx4.setOnClickListener(this);
        diagnCbx5.setOnClickListener(this);
        diagnCbx6.setOnClickListener(this);
        diagnOtherEdit = (EditText) findViewById(R.id.etDiagn_other);
        diagnMemoEdit = (EditText) findViewById(R.id.etDiagn_memo);

    }

    private void initHeader() {
        mTitle.setText("问询信息");
        mbtn_right.setImageResource(R.drawable.save);
        // The same timestamp is the default for both time fields.
        String time = MediaUtils.getTimestamp();
        checkTimeEdit.setText(time);
        endTimeEdit.setText(time);
    }
    @OnClick({R.id.btn_left, R.id.btn_right})
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.btn_left:
                // Closes the screen without calling saveForm, so the form's edits are never copied
                // into userInfo.
                finish();
                break;

            case R.id.btn_right:
                // saveForm runs to the end, including userDao.save, before finish is called.
                saveForm();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Copies each stored Contact value into its control, and the field mapping must match saveForm
     * exactly or values will move between properties on the next save.
     */
    void fillForm(){
        String checkTime=userInfo.getEmail();
        // An empty stored email keeps the timestamp from initHeader.
        if(!checkTime.isEmpty()){
            checkTimeEdit.setText(checkTime);
        }
        String endTime=userInfo.getAddress();
        // There is no empty check here, so an empty address blanks the end-time field and replaces
        // its timestamp.
        endTimeEdit.setText(endTime);

        int linCBX=userInfo.getGender();
        // Each box is set from one bit, and a cleared bit also unchecks the box. For example,
        // gender 0x05 (binary 101) checks linCbx0 and linCbx2 and unchecks the other six.
        if((linCBX&0x01)==0x01) linCbx0.setChecked(true);
        else linCbx0.setChecked(false);

        if((linCBX&0x02)==0x02) linCbx1.setChecked(true);
        else linCbx1.setChecked(false);

        if((linCBX&0x04)==0x04) linCbx2.setChecked(true);
        else linCbx2.setChecked(false);

        if((linCBX&0x08)==0x08) linCbx3.setChecked(true);
        else linCbx3.setChecked(false);

        if((linCBX&0x10)==0x10) linCbx4.setChecked(true);
        else linCbx4.setChecked(false);

        if((linCBX&0x20)==0x20) linCbx5.setChecked(true);
        else linCbx5.setChecked(false);

        if((linCBX&0x40)==0x40) linCbx6.setChecked(true);
        else linCbx6.setChecked(false);

        if((linCBX&0x80)==0x80) linCbx7.setChecked(true);
        else linCbx7.setChecked(false);

        String note=userInfo.getNote();
        linOtherEdit.setText(note);

        int yinD=userInfo.getAge();
        // Any nonzero age checks the box, but saveForm only ever writes 0 or 1 back.
        if(yinD==0)yinDCheckBox.setChecked(false);
        else yinDCheckBox.setChecked(true);
        String yinDOTHER=userInfo.getNickname();
        yinDOtherEdit.setText(yinDOTHER);

        int level=userInfo.getLevel();
        // A level other than 1, 2 or 3 changes none of the radios, so they keep their layout
        // state.
        if(level==1){
            fenMwRadio1.setChecked(true);fenMwRadio2.setChecked(false);fenMwRadio3.setChecked(false);
        }
        else if(level==2){
            fenMwRadio1.setChecked(false);fenMwRadio2.setChecked(true);fenMwRadio3.setChecked(false);
        }
        else if(level==3){
            fenMwRadio1.setChecked(false);fenMwRadio2.setChecked(false);fenMwRadio3.setChecked(true);
        }

        // Only the low seven bits are read; the same test-and-set pattern as the gender mask
        // follows.
        int xingZhuang=userInfo.getScore();
        if((xingZhuang&0x01)==0x01) fenMwXingZCbx0.setChecked(true);
        else fenMwXingZCbx0.setChecked(false);

        if((xingZhuang&0x02)==0x02) fenMwXingZCbx1.setChecked(true);
        else fenMwXingZCbx1.setChecked(false);

        if((xingZhuang&0x04)==0x04) fenMwXingZCbx2.setChecked(true);
        else fenMwXingZCbx2.setChecked(false);

        if((xingZhuang&0x08)==0x08) fenMwXingZCbx3.setChecked(true);
        else fenMwXingZCbx3.setChecked(false);

        if((xingZhuang&0x10)==0x10) fenMwXingZCbx4.setChecked(true);
        else fenMwXingZCbx4.setChecked(false);

        if((xingZhuang&0x20)==0x20) fenMwXingZCbx5.setChecked(true);
        else fenMwXingZCbx5.setChecked(false);

        if((xingZhuang&0x40)==0x40) fenMwXingZCbx6.setChecked(true);
        else fenMwXingZCbx6.setChecked(false);

        String fenMWOTHER=userInfo.getCompany();
        fenMwXingZOtherEdit.setText(fenMWOTHER);


        // Eleven bits, from 0x01 to 0x400, are read for the gongJin boxes.
        int leiXin=userInfo.getRank();
        if((leiXin&0x01)==0x01) gongJinCbx0.setChecked(true);
        else gongJinCbx0.setChecked(false);

        if((leiXin&0x02)==0x02) gongJinCbx1.setChecked(true);
        else gongJinCbx1.setChecked(false);

        if((leiXin&0x04)==0x04) gongJinCbx2.setChecked(true);
        else gongJinCbx2.setChecked(false);

        if((leiXin&0x08)==0x08) gongJinCbx3.setChecked(true);
        else gongJinCbx3.setChecked(false);

        if((leiXin&0x10)==0x10) gongJinCbx4.setChecked(true);
        else gongJinCbx4.setChecked(false);

        if((leiXin&0x20)==0x20) gongJinCbx5.setChecked(true);
        else gongJinCbx5.setChecked(false);

        if((leiXin&0x40)==0x40) gongJinCbx6.setChecked(true);
        else gongJinCbx6.setChecked(false);

        if((leiXin&0x80)==0x80) gongJinCbx7.setChecked(true);
        else gongJinCbx7.setChecked(false);

        if((leiXin&0x100)==0x100) gongJinCbx8.setChecked(true);
        else gongJinCbx8.setChecked(false);

        if((leiXin&0x200)==0x200) gongJinCbx9.setChecked(true);
        else gongJinCbx9.setChecked(false);

        if((leiXin&0x400)==0x400) gongJinCbx10.setChecked(true);
        else gongJinCbx10.setChecked(false);

        String gongJinOTHER=userInfo.getBranch();
        gongJinOtherEdit.setText(gongJinOTHER);

        // Seven bits, from 0x01 to 0x40, are read for the diagn boxes.
        int diagn=userInfo.getPriority();
        if((diagn&0x01)==0x01) diagnCbx0.setChecked(true);
        else diagnCbx0.setChecked(false);

        if((diagn&0x02)==0x02) diagnCbx1.setChecked(true);
        else diagnCbx1.setChecked(false);

        if((diagn&0x04)==0x04) diagnCbx2.setChecked(true);
        else diagnCbx2.setChecked(false);

        if((diagn&0x08)==0x08) diagnCbx3.setChecked(true);
        else diagnCbx3.setChecked(false);

        if((diagn&0x10)==0x10) diagnCbx4.setChecked(true);
        else diagnCbx4.setChecked(false);

        if((diagn&0x20)==0x20) diagnCbx5.setChecked(true);
        else diagnCbx5.setChecked(false);

        if((diagn&0x40)==0x40) diagnCbx6.setChecked(true);
        else diagnCbx6.setChecked(false);

        String diagnOTHER=userInfo.getTitle();
        diagnOtherEdit.setText(diagnOTHER);

        String diagnMEMO=userInfo.getCity();
        diagnMemoEdit.setText(diagnMEMO);


    }
    /**
     * Rebuilds every mask from zero instead of editing the stored value, so bits that have no box
     * are cleared on save.
     */
    void saveForm(){
        userInfo.setEmail(checkTimeEdit.getText().toString());
        userInfo.setAddress(endTimeEdit.getText().toString());
        // For example, linCbx1 and linCbx7 checked give 0x02 | 0x80 = 0x82, which is 130.
        int linCBX=0;
        if(linCbx0.isChecked())linCBX|=0x01;
        if(linCbx1.isChecked())linCBX|=0x02;
        if(linCbx2.isChecked())linCBX|=0x04;
        if(linCbx3.isChecked())linCBX|=0x08;
        if(linCbx4.isChecked())linCBX|=0x10;
        if(linCbx5.isChecked())linCBX|=0x20;
        if(linCbx6.isChecked())linCBX|=0x40;
        if(linCbx7.isChecked())linCBX|=0x80;

        userInfo.setGender(linCBX);

        userInfo.setNote(linOtherEdit.getText().toString());
        int yinD=0;
        if(yinDCheckBox.isChecked()){
            yinD=1;
        }

        userInfo.setAge(yinD);
        userInfo.setNickname(yinDOtherEdit.getText().toString());
        // Stays 0 when no radio is checked, and fillForm then leaves all three radios untouched.
        // If several were checked, the last test would win, giving 3 before 2 before 1.
        int fenmW=0;
        if(fenMwRadio1.isChecked()){
            fenmW=1;
        }
        if(fenMwRadio2.isChecked()){
            fenmW=2;
        }
        if(fenMwRadio3.isChecked()){
            fenmW=3;
        }
        userInfo.setLevel(fenmW);

        int xingZ=0;
        if(fenMwXingZCbx0.isChecked())xingZ|=0x01;
        if(fenMwXingZCbx1.isChecked())xingZ|=0x02;
        if(fenMwXingZCbx2.isChecked())xingZ|=0x04;
        if(fenMwXingZCbx3.isChecked())xingZ|=0x08;
        if(fenMwXingZCbx4.isChecked())xingZ|=0x10;
        if(fenMwXingZCbx5.isChecked())xingZ|=0x20;
        if(fenMwXingZCbx6.isChecked())xingZ|=0x40;

        userInfo.setScore(xingZ);
        userInfo.setCompany(fenMwXingZOtherEdit.getText().toString());

        // For example, gongJinCbx0 and gongJinCbx8 checked give 0x001 | 0x100 = 0x101, which is
        // 257.
        int leiXin=0;
        if(gongJinCbx0.isChecked())leiXin|=0x01;
        if(gongJinCbx1.isChecked())leiXin|=0x02;
        if(gongJinCbx2.isChecked())leiXin|=0x04;
        if(gongJinCbx3.isChecked())leiXin|=0x08;
        if(gongJinCbx4.isChecked())leiXin|=0x10;
        if(gongJinCbx5.isChecked())leiXin|=0x20;
        if(gongJinCbx6.isChecked())leiXin|=0x40;
        if(gongJinCbx7.isChecked())leiXin|=0x80;
        if(gongJinCbx8.isChecked())leiXin|=0x100;
        if(gongJinCbx9.isChecked())leiXin|=0x200;
        if(gongJinCbx10.isChecked())leiXin|=0x400;
        userInfo.setRank(leiXin);
        userInfo.setBranch(gongJinOtherEdit.getText().toString());

        int diagn=0;
        if(diagnCbx0.isChecked())diagn|=0x01;
        if(diagnCbx1.isChecked())diagn|=0x02;
        if(diagnCbx2.isChecked())diagn|=0x04;
        if(diagnCbx3.isChecked())diagn|=0x08;
        if(diagnCbx4.isChecked())diagn|=0x10;
        if(diagnCbx5.isChecked())diagn|=0x20;
        if(diagnCbx6.isChecked())diagn|=0x40;
        userInfo.setPriority(diagn);
        userInfo.setTitle(diagnOtherEdit.getText().toString());
        userInfo.setCity(diagnMemoEdit.getText().toString());
        // The only persistence step. Leaving with the left button discards edits to the form, but
        // any earlier in-place changes to currentContact remain.
        UfcApp.userDao.save(userInfo);
    }
    /**
     * Clears the other two radios only when this one is checked after the click, which gives
     * one-of-three behaviour across the separate RadioButtons.
     */
    void exclusiveFenMw1(){
        if(fenMwRadio1.isChecked()){
            fenMwRadio2.setChecked(false);
            fenMwRadio3.setChecked(false);
        }
    }
    void exclusiveFenMw2(){
        if(fenMwRadio2.isChecked()){
            fenMwRadio1.setChecked(false);
            fenMwRadio3.setChecked(false);
        }
    }
    void exclusiveFenMw3(){
        if(fenMwRadio3.isChecked()){
            fenMwRadio2.setChecked(false);
            fenMwRadio1.setChecked(false);
        }
    }
    @Override
    public void onClick(View v) {


        // Only the three radio ids are handled; clicks on the check boxes reach the default case
        // and only toggle their own state.
        switch (v.getId()) {
            case R.id.ckFenMW_1:
                exclusiveFenMw1();
                break;
            case R.id.ckFenMW_2:
                exclusiveFenMw2();
                break;
            case R.id.ckFenMW_3:
                exclusiveFenMw3();
                break;
            default:
                break;
        }
    }

}
