/*
 * Drives the customer screens under Robolectric. setUp starts MainActivity and follows its item_1
 * click into UserListActivity. Each test then moves on by taking the next started Intent and
 * building the activity it names. follow() pauses and stops the list before another screen opens,
 * and back() brings it forward again. Results are read from the static greenDAO DAOs on UfcApp and
 * from static fields such as UfcApp.currentContact and UserListActivity.users. Helpers that look
 * at row 0 or call unique() assume there is only one customer.
 */
package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.BrowseActivityTest.jpg;
import static com.melbelio.FindCam.activity.BrowseActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.LogBean;
import com.melbelio.FindCam.data.UserRecord;
import com.melbelio.qiaozhi2.R;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

/** Customers and their check records on the 800W line, entered through the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserManagerActivityTest {

    /**
     * Kept for the whole test so a test can click other main items later, as item_3 is clicked to
     * open the browser.
     */
    private ActivityController<MainActivity> main;
    /**
     * The customer list that every add or open starts from; follow() and back() drive its
     * lifecycle so it reloads as it would on a device.
     */
    private ActivityController<UserListActivity> list;

    @Before
    public void setUp() throws Exception {
        // Runs before any click in this test, including the item_1 click below, so the first click
        // is not dropped.
        enableButterKnifeClicks();
        // The current user's name is what new check records store as operator and what the report
        // shows as the doctor.
        UfcApp.curUserName = "doctor1";
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.item_1).performClick();
        // The list is built from the exact Intent that item_1 started, so any extras it carries
        // reach the activity.
        list = Robolectric.buildActivity(UserListActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void addViewModifyAndDeleteCustomer() {
        // The last argument sets sexSwitch, so passing true is checked again below as a checked
        // switch.
        addCustomer("Wang Fang", "34", true);
        assertEquals("新增用户成功", ShadowToast.getTextOfLatestToast());
        // The summary line counts customers and their checks: one customer with no records yet.
        assertEquals("共1个客户0次检查", list.get().mTextView.getText().toString());
        assertEquals("13800000000", text(list.get().mListView.getAdapter().getView(0, null, list.get().mListView), R.id.tv_phone));
        assertEquals("Road 2", text(list.get().mListView.getAdapter().getView(0, null, list.get().mListView), R.id.tv_recent));

        UserManagerActivity view = openCustomer(0);
        assertTrue(view.sexSwitch.isChecked());
        assertEquals("34", view.ageInput.getText().toString());
        assertEquals("13800000000", view.numberInput.getText().toString());
        assertEquals("Road 1", view.address1Input.getText().toString());
        assertEquals("Road 2", view.address2Input.getText().toString());
        // Fields are edited only after the modify button; the save that follows stores the changed
        // first address line in the customer's remark field.
        view.modifyButton.performClick();
        view.address1Input.setText("Road 9");
        view.saveButton.performClick();
        assertEquals("修改用户成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Road 9", customer().getRemark());
        back(view);

        view = openCustomer(0);
        // A record is added first so the delete below must also remove the customer's check
        // records, which the last assertion checks.
        pickRecord(view, "20240305143022.jpg");
        // On the detail screen btn_right asks for confirmation before deleting; confirm() presses
        // the positive button.
        view.findViewById(R.id.btn_right).performClick();
        confirm();
        assertEquals("删除用户成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UfcApp.userDao.queryBuilder().list().size());
        assertEquals(0, UfcApp.logBeanDao.queryBuilder().list().size());
    }

    @Test
    public void addOpenEditAndDeleteCheckRecord() {
        // With no file names, this is a customer without records, and the report button stays
        // hidden until one is added.
        UserManagerActivity view = customerWithRecords();
        assertEquals(View.GONE, view.genReportButton.getVisibility());
        pickRecord(view, "20240305143022.jpg");

        // unique() also fails if more than one record exists, so this checks that exactly one
        // record was made.
        LogBean record = UfcApp.logBeanDao.queryBuilder().unique();
        // The record's date is the file name's stamp cut to the minute, its time is the first
        // eight digits of that stamp as a number, and a .jpg counts as a picture.
        assertEquals("2024-03-05 14:30", record.getDate());
        assertEquals(20240305, record.getTime());
        assertTrue(record.isPic());
        assertEquals("doctor1", record.getOperator());
        Contact customer = customer();
        // Adding a record also copies its date onto the customer and raises the customer's record
        // count.
        assertEquals("2024-03-05 14:30", customer.getDate());
        assertEquals(1, customer.getCount());
        assertEquals(View.VISIBLE, view.genReportButton.getVisibility());

        // row() skips adapter position 0, so index 0 is the newest record.
        View row = row(view, 0);
        // A thumbnail click opens PhotoActivity and passes the record's stored path as the "url"
        // extra.
        row.findViewById(R.id.ImgThumb).performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(record.getPath(), photo.getStringExtra("url"));

        // A click on the top of the row opens a popup for the drug text, which is trimmed before
        // saving: " aspirin " is stored as "aspirin".
        row.findViewById(R.id.ll_top).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_pop)).setText(" aspirin ");
        popup.findViewById(R.id.btn_yes).performClick();
        assertEquals("aspirin", UfcApp.logBeanDao.queryBuilder().unique().getDrug());

        // A long press on the thumbnail asks to delete that record.
        row.findViewById(R.id.ImgThumb).performLongClick();
        confirm();
        assertEquals(0, UfcApp.logBeanDao.queryBuilder().list().size());
        customer = customer();
        // With no records left, the customer's date goes back to "-" and its count to 0.
        assertEquals("-", customer.getDate());
        assertEquals(0, customer.getCount());

        main.get().findViewById(R.id.item_3).performClick();
        // Opened from the main screen rather than for a result, the browser responds to an item
        // click by starting a preview instead of returning a pick.
        BrowseActivity browser = Robolectric.buildActivity(BrowseActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        browser.onItemClick(null, 0, 0);
        assertEquals(PhotoPreviewActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchTakesDigitsAsDateAndOtherTextAsName() {
        // Inserted directly through the DAO, with check counts of 2 and 3, so the totals below are
        // sums of these counts.
        UfcApp.userDao.insert(new Contact(null, 1, 30, 2, "Wang", "1", "", "", "2024-03-05 14:30"));
        UfcApp.userDao.insert(new Contact(null, 1, 40, 3, "Li2024", "2", "", "", "-"));
        UserListActivity screen = list.get();
        // Setting the search text refilters the list at once; empty text shows both customers and
        // 2 + 3 = 5 checks.
        screen.mEdittextSearch.setText("");
        assertEquals("共2个客户5次检查", screen.mTextView.getText().toString());
        // Digits and dashes are matched against the customer's date, which only the first customer
        // has, so only that customer's 2 checks are counted.
        screen.mEdittextSearch.setText("2024-03");
        assertEquals("共1个客户2次检查", screen.mTextView.getText().toString());
        // UserListActivity.users is static and holds the filtered list, so its first entry is the
        // only match.
        assertEquals("Wang", UserListActivity.users.get(0).getName());
        // Text containing letters is matched against the name instead, so only the second customer
        // and its 3 checks remain.
        screen.mEdittextSearch.setText("Li20");
        assertEquals("共1个客户3次检查", screen.mTextView.getText().toString());
        assertEquals("Li2024", UserListActivity.users.get(0).getName());
    }

    @Test
    public void requiredFieldsAndDuplicatesAreRefused() {
        // The first customer; the second attempt below reuses the same name, age and number.
        addCustomer("Wang Fang", "34", false);
        list.get().findViewById(R.id.btn_right).performClick();
        UserManagerActivity add = follow(list.get(), UserManagerActivity.class);
        // Fields are checked in order: an empty name is refused first, then an empty age.
        add.saveButton.performClick();
        assertEquals("姓名为空", ShadowToast.getTextOfLatestToast());
        add.nameInput.setText("Wang Fang");
        add.saveButton.performClick();
        assertEquals("年龄为空", ShadowToast.getTextOfLatestToast());
        add.ageInput.setText("34");
        add.numberInput.setText("13800000000");
        // The same name and number as the stored customer are refused, and nothing is inserted.
        add.saveButton.performClick();
        assertEquals("该用户已添加过", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UfcApp.userDao.queryBuilder().list().size());
        // A refused save leaves the screen open, so it is finished here; back() then checks that
        // it is finishing.
        add.finish();
        back(add);

        UserManagerActivity view = openCustomer(0);
        pickRecord(view, "20240305143022.jpg");
        // Picking the same file again is refused, so neither the record table nor the customer's
        // count grows.
        pickRecord(view, "20240305143022.jpg");
        assertEquals("该记录已添加过", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UfcApp.logBeanDao.queryBuilder().list().size());
        assertEquals(1, customer().getCount());
    }

    @Test
    public void checkBoxesChooseTwoReportPicturesAndWarnPastTwo() {
        // Records are shown newest first by the stamp in their file names, so row 0 is the newest
        // and row 2 the oldest.
        UserManagerActivity view = customerWithRecords("20240301090000.jpg", "20240302090000.jpg", "20240303090000.jpg");
        String oldest = new File(UfcApp.rootDir, "20240301090000.jpg").getPath();
        String middle = new File(UfcApp.rootDir, "20240302090000.jpg").getPath();
        String newest = new File(UfcApp.rootDir, "20240303090000.jpg").getPath();

        // With no box checked, the report takes the two newest pictures: the newest as region and
        // the next as zone.
        view.genReportButton.performClick();
        assertEquals(UserManagerGenReportActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertEquals(newest, UfcApp.currentContact.getRegion());
        assertEquals(middle, UfcApp.currentContact.getZone());

        View first = row(view, 0).findViewById(R.id.chkLog);
        View second = row(view, 1).findViewById(R.id.chkLog);
        row(view, 2).findViewById(R.id.chkLog).performClick();
        first.performClick();
        // The latest toast is still the one from adding the customer, which shows that checking
        // two boxes raised no warning.
        assertEquals("新增用户成功", ShadowToast.getTextOfLatestToast());
        second.performClick();
        // A third check raises the warning instead.
        assertEquals("检查记录图片勾选2个就好，生成报告时只能显示2个", ShadowToast.getTextOfLatestToast());
        // After the second click the middle record is no longer chosen, so the report uses the two
        // checked ones: newest as region, oldest as zone.
        second.performClick();
        view.genReportButton.performClick();
        assertEquals(newest, UfcApp.currentContact.getRegion());
        assertEquals(oldest, UfcApp.currentContact.getZone());
    }

    @Test
    public void checksStayWithTheirRecordsInReusedRowsAndAfterADelete() {
        UserManagerActivity view = customerWithRecords("20240301090000.jpg", "20240302090000.jpg", "20240303090000.jpg");
        View newestRow = row(view, 0);
        newestRow.findViewById(R.id.chkLog).performClick();
        // Checks the newest and the oldest records.
        row(view, 2).findViewById(R.id.chkLog).performClick();
        // Scrolled away, the newest record's row is reused for the middle one; scrolled back, a new row.
        assertFalse(((CheckBox) view.mListView.getAdapter().getView(2, newestRow, view.mListView).findViewById(R.id.chkLog)).isChecked());
        assertTrue(((CheckBox) row(view, 0).findViewById(R.id.chkLog)).isChecked());

        // Deleting the newest record takes its check with it, leaving only the oldest checked; row
        // 0 is now the middle record, and checking it makes two with no warning.
        row(view, 0).findViewById(R.id.ImgThumb).performLongClick();
        confirm();
        row(view, 0).findViewById(R.id.chkLog).performClick();
        assertEquals("新增用户成功", ShadowToast.getTextOfLatestToast());
        view.genReportButton.performClick();
        // The report then uses the middle picture as region and the oldest as zone.
        assertEquals(new File(UfcApp.rootDir, "20240302090000.jpg").getPath(), UfcApp.currentContact.getRegion());
        assertEquals(new File(UfcApp.rootDir, "20240301090000.jpg").getPath(), UfcApp.currentContact.getZone());
    }

    @Test
    public void inquiryFormSavesBitMasksAndShowsThemWhenReopened() {
        UserManagerActivity view = customerWithRecords("20240305143022.jpg");
        UserManagerOtherInfoActivity form = openForm(view);
        // A new form starts with the check time filled in as the current date and time to the
        // second.
        assertTrue(form.checkTimeEdit.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        fillForm(form);
        form.findViewById(R.id.btn_right).performClick();
        // Saving the form finishes it.
        assertTrue(form.isFinishing());

        Contact saved = customer();
        // Form fields are stored in customer fields with unrelated names: check time in email,
        // last date in address, the other-text in company and the memo in city.
        assertEquals("2024-03-05 14:30:00", saved.getEmail());
        assertEquals("2024-02-20", saved.getAddress());
        // The lin boxes are bits by index: linCbx1 and linCbx3 give 1<<1 | 1<<3 = 2 + 8 = 0x0A.
        assertEquals(0x0A, saved.getGender());
        // A checked yinD box is stored as 1 in age, and the chosen fenMw radio as its number in
        // level.
        assertEquals(1, saved.getAge());
        assertEquals(2, saved.getLevel());
        // gongJinCbx0 and gongJinCbx10 give 1<<0 | 1<<10 = 1 + 1024 = 0x401.
        assertEquals(0x401, saved.getRank());
        assertEquals("thin", saved.getCompany());
        assertEquals("see doctor", saved.getCity());
        // Nothing else finishes the detail screen, so it is finished by hand before the list is
        // brought back.
        view.finish();
        back(view);

        form = openForm(openCustomer(0));
        // Reopening the form turns the stored numbers back into checked boxes and the chosen
        // radio.
        assertEquals("2024-03-05 14:30:00", form.checkTimeEdit.getText().toString());
        assertFalse(form.linCbx0.isChecked());
        assertTrue(form.linCbx1.isChecked() && form.linCbx3.isChecked());
        assertTrue(form.yinDCheckBox.isChecked());
        assertTrue(form.fenMwRadio2.isChecked() && !form.fenMwRadio1.isChecked());
        assertTrue(form.gongJinCbx0.isChecked() && form.gongJinCbx10.isChecked());
        assertEquals("thin", form.fenMwXingZOtherEdit.getText().toString());
    }

    @Test
    public void reportShowsCustomerAndPrintsPdfWithNextSerial() throws Exception {
        // Granted up front so printing does not stop to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The serial prefix is the login record's remark, which UfcAppTest shows is the day stamp
        // written at start-up.
        String brand = ((UserRecord) UfcApp.userLoginDao.queryBuilder().unique()).getRemark();
        // Two pictures are added so that both report picture slots are filled.
        UserManagerActivity view = customerWithRecords("20240301090000.jpg", "20240302090000.jpg");
        UserManagerOtherInfoActivity form = openForm(view);
        fillForm(form);
        form.findViewById(R.id.btn_right).performClick();

        UserManagerGenReportActivity report = openReport(view);
        // The serial is the prefix plus a five-digit counter; the first report of the day is
        // 00001.
        assertEquals(brand + "00001", text(report, R.id.tvSN));
        assertEquals("2024-03-05 14:30:00", text(report, R.id.tvCheckDate));
        assertEquals("Wang Fang", text(report, R.id.tvName));
        assertEquals("34", text(report, R.id.tvAge));
        assertEquals("2024-02-20", text(report, R.id.tvLastYJ));
        // Each checked option's label is followed by a comma, trailing comma included.
        assertEquals("异味,性交出血,", text(report, R.id.tvLinCBX));
        assertEquals("正常", text(report, R.id.tvYinD));
        assertEquals("中", text(report, R.id.tvFenMW));
        assertEquals("thin", text(report, R.id.tvFenMWXingZ));
        assertEquals("光滑,接触性出血,", text(report, R.id.tvGongJ));
        assertEquals("none", text(report, R.id.tvDiag));
        assertEquals("doctor1", text(report, R.id.tvDoctor));
        assertTrue(report.findViewById(R.id.report_pic1).getBackground() != null);
        assertTrue(report.findViewById(R.id.report_pic2).getBackground() != null);

        // Printing writes report.pdf under rootDir, raises the login record's timestamp used as
        // the counter, and opens the file for viewing.
        report.findViewById(R.id.btn_right).performClick();
        assertEquals(1, ((UserRecord) UfcApp.userLoginDao.queryBuilder().unique()).getTimestamp());
        File pdf = new File(UfcApp.rootDir, "report.pdf");
        byte[] head = new byte[5];
        FileInputStream in = new FileInputStream(pdf);
        in.read(head);
        in.close();
        // The file must begin with the PDF header bytes.
        assertEquals("%PDF-", new String(head, "US-ASCII"));
        Intent open = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is handed over through the app's content provider, so the URI carries its
        // authority.
        assertEquals("com.melbelio.qiaozhi2.provider", open.getData().getAuthority());

        // The counter was saved by the print, so the next report shows 00002.
        assertEquals(brand + "00002", text(openReport(view), R.id.tvSN));
        // The zone picture is still the older of the two records.
        assertEquals(new File(UfcApp.rootDir, "20240301090000.jpg").getPath(), UfcApp.currentContact.getZone());
    }

    @Test
    public void printingWaitsForStoragePermissionAndToastsFailure() {
        UserManagerActivity view = customerWithRecords("20240305143022.jpg");
        view.genReportButton.performClick();
        // Never made visible, so the page is not laid out and has no size to draw.
        UserManagerGenReportActivity report = Robolectric.buildActivity(UserManagerGenReportActivity.class,
                shadowOf(view).getNextStartedActivity()).create().start().resume().get();
        // Without the permission, printing asks for it and writes nothing.
        report.findViewById(R.id.btn_right).performClick();
        File pdf = new File(UfcApp.rootDir, "report.pdf");
        assertFalse(pdf.exists());

        ShadowActivity.PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the grant resumes the print, which fails on the page that has no size.
        report.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(pdf.exists());
        // The failure is reported only as a toast, and no file is left behind.
        assertEquals("Got error while printing", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the form from the Intent the detail screen started, so it opens for the customer
     * being shown.
     */
    private UserManagerOtherInfoActivity openForm(UserManagerActivity view) {
        view.otherInfoButton.performClick();
        return Robolectric.buildActivity(UserManagerOtherInfoActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
    }

    private UserManagerGenReportActivity openReport(UserManagerActivity view) {
        view.genReportButton.performClick();
        return Robolectric.buildActivity(UserManagerGenReportActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
    }

    /**
     * The order of the clicks only matters for the radios: fenMwRadio1 and then fenMwRadio2 leaves
     * 2 chosen, while the bit boxes give the same mask in any order.
     */
    private static void fillForm(UserManagerOtherInfoActivity form) {
        form.checkTimeEdit.setText("2024-03-05 14:30:00");
        form.endTimeEdit.setText("2024-02-20");
        form.linCbx1.performClick();
        form.linCbx3.performClick();
        form.yinDCheckBox.performClick();
        form.fenMwRadio1.performClick();
        form.fenMwRadio2.performClick();
        form.fenMwXingZOtherEdit.setText("thin");
        form.gongJinCbx10.performClick();
        form.gongJinCbx0.performClick();
        form.diagnOtherEdit.setText("none");
        form.diagnMemoEdit.setText("see doctor");
    }

    /**
     * Goes through the list's add button and the detail screen as a user would, with a fixed
     * number and addresses.
     */
    private void addCustomer(String name, String age, boolean female) {
        list.get().findViewById(R.id.btn_right).performClick();
        UserManagerActivity add = follow(list.get(), UserManagerActivity.class);
        add.nameInput.setText(name);
        add.ageInput.setText(age);
        add.numberInput.setText("13800000000");
        add.address1Input.setText("Road 1");
        add.address2Input.setText("Road 2");
        add.sexSwitch.setChecked(female);
        add.saveButton.performClick();
        // A successful save finishes the add screen; back() checks that.
        back(add);
    }

    /**
     * Adds the customer with the switch off and opens row 0, so it is only meant for a test with a
     * single customer.
     */
    private UserManagerActivity customerWithRecords(String... fileNames) {
        addCustomer("Wang Fang", "34", false);
        UserManagerActivity view = openCustomer(0);
        for (String fileName : fileNames) {
            pickRecord(view, fileName);
        }
        return view;
    }

    private UserManagerActivity openCustomer(int position) {
        // Clicks through the ListView's listener, as a tap on that row would.
        shadowOf(list.get().mListView).performItemClick(position);
        return follow(list.get(), UserManagerActivity.class);
    }

    /** Adds a check record as the program does: BrowseActivity as picker, its result delivered back. */
    private void pickRecord(UserManagerActivity view, String fileName) {
        jpg(fileName);
        // On a saved customer the save button starts the browser for a result instead of saving.
        view.saveButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, request.intent).setup().get();
        // The first item of the browser is taken as the pick, and its result code and Intent are
        // delivered to the detail screen.
        browse.onItemClick(null, 0, 0);
        shadowOf(view).receiveResult(request.intent, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
    }

    private static View row(UserManagerActivity view, int index) {
        // Adapter position 0 is not a record row, so record index i is asked for at position i +
        // 1, and with no view to reuse.
        return view.mListView.getAdapter().getView(index + 1, null, view.mListView);
    }

    /** The started screen finished: the list comes back to the front and reloads. */
    private void back(Activity finished) {
        assertTrue(finished.isFinishing());
        // onRestart, onStart and onResume run again on the same list instance.
        list.restart().resume();
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The assertion fails right away if the click opened a different screen than expected.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The list goes to the background before the next screen is created, matching the order on
        // a device.
        list.pause().stop();
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * ButterKnife's buttons drop clicks until a post on the main looper turns them on again; a test
     * that ended right after such a click leaves them off for the next one in this JVM.
     */
    static void enableButterKnifeClicks() throws Exception {
        // The flag is a static field, so it is set with a null receiver.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static Contact customer() {
        // unique() fails if more than one customer exists, so callers rely on there being a single
        // customer.
        return (Contact) UfcApp.userDao.queryBuilder().unique();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted on the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
