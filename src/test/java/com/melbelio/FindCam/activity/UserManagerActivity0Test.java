/*
 * Tests the 30W customer list and its customer form under Robolectric: adding, viewing, editing
 * and deleting customers, and linking check records chosen from gallery files. setUp opens the
 * list through MainActivity0's item_1 and keeps its controller, so that every form opened from it
 * can be followed and the list brought back afterwards. Forms are reached through follow(), which
 * pauses and stops the list as if it were covered; back() restarts it so it shows the changes.
 * Records are added by pickRecord, which opens BrowseActivity as a picker and hands its result
 * back to the form.
 */
package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.UserManagerActivityTest.confirm;
import static com.melbelio.FindCam.activity.UserManagerActivityTest.customer;
import static com.melbelio.FindCam.activity.BrowseActivityTest.jpg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.LogBean;
import com.melbelio.qiaozhi2.R;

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
import java.io.FileOutputStream;

/** Customers and their check records on the 30W line, entered through the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserManagerActivity0Test {

    private ActivityController<UserListActivity0> list;

    @Before
    public void setUp() throws Exception {
        UserManagerActivityTest.enableButterKnifeClicks();
        ActivityController<MainActivity0> main = Robolectric.buildActivity(MainActivity0.class).setup();
        main.get().findViewById(R.id.item_1).performClick();
        // Only the list's controller is kept; the main screen is left as it is.
        list = Robolectric.buildActivity(UserListActivity0.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void customerWithCheckRecordAddedEditedAndDeleted() throws Exception {
        UserManagerActivity0 add = open(R.id.btn_right);
        add.nameInput.setText("Zhao Min");
        add.ageInput.setText("28");
        add.phoneInput.setText("13900000000");
        add.address1Input.setText("Road A");
        add.saveButton.performClick();
        assertEquals("新增用户成功", ShadowToast.getTextOfLatestToast());
        back(add);
        // The header counts customers and checks; the new customer has no check yet.
        assertEquals("共1个客户0次检查", list.get().mTextView.getText().toString());
        View row = list.get().mListView.getAdapter().getView(0, null, list.get().mListView);
        assertEquals("28", ((TextView) row.findViewById(R.id.tv_age)).getText().toString());

        UserManagerActivity0 view = openCustomer();
        assertEquals("28", view.ageInput.getText().toString());
        assertEquals("13900000000", view.phoneInput.getText().toString());
        assertEquals("Road A", view.address1Input.getText().toString());
        // An empty file is enough. Its 14-digit name supplies the record's date, as the getDate
        // assertions check.
        File video = new File(UfcApp.rootDir, "20240305143022.mp4");
        new FileOutputStream(video).close();
        pickRecord(view, 1);
        LogBean record = UfcApp.logBeanDao.queryBuilder().unique();
        assertEquals("2024-03-05", record.getDate());
        assertFalse(record.isPic());
        assertEquals("", record.getOperator());
        // Adding a record also updates the customer's date and count.
        assertEquals("2024-03-05", customer().getDate());
        assertEquals(1, customer().getCount());

        // The gallery opened afterwards from the 30W live view previews a tapped file again.
        ActivityController<UfcActivity0> live = Robolectric.buildActivity(UfcActivity0.class).setup();
        // Without the picker flag, the gallery must stay open when a file is tapped.
        live.get().findViewById(R.id.BtnBrowse).performClick();
        ActivityController<BrowseActivity> gallery = Robolectric.buildActivity(BrowseActivity.class, shadowOf(live.get()).getNextStartedActivity()).setup();
        ((ViewGroup) gallery.get().findViewById(R.id.btn_segment)).getChildAt(1).performClick();
        gallery.get().onItemClick(null, 0, 0);
        assertFalse(gallery.get().isFinishing());
        gallery.pause().stop().destroy();
        live.pause().stop().destroy();

        // Row 0 holds the form itself, so the first record is row 1.
        shadowOf(view.mListView).performItemClick(1);
        Intent player = shadowOf(view).getNextStartedActivity();
        assertEquals(PlayerActivity0.class.getName(), player.getComponent().getClassName());
        assertEquals("file://" + video.getPath(), player.getStringExtra("url"));

        view.mListView.getAdapter().getView(1, null, view.mListView).findViewById(R.id.ll_mid).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_pop)).setText("normal");
        popup.findViewById(R.id.btn_yes).performClick();
        assertEquals("normal", UfcApp.logBeanDao.queryBuilder().unique().getCheckResult());

        // The form is read-only until modify is pressed.
        view.modifyButton.performClick();
        view.phoneInput.setText("13911111111");
        view.saveButton.performClick();
        assertEquals("修改用户成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13911111111", customer().getNumber());
        back(view);

        view = openCustomer();
        // In view mode btn_right deletes the customer, and the customer's records go with it.
        view.findViewById(R.id.btn_right).performClick();
        confirm();
        assertEquals("删除用户成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UfcApp.userDao.queryBuilder().list().size());
        assertEquals(0, UfcApp.logBeanDao.queryBuilder().list().size());
    }

    @Test
    public void phoneIsRequiredSearchIsByNameAndDuplicatesAreRefused() {
        UfcApp.userDao.insert(new Contact(null, 0, 30, 2, "Wang", "1", "", "", "2024-03-05"));
        UfcApp.userDao.insert(new Contact(null, 0, 40, 3, "Li2024", "2", "", "", "-"));
        // "2024" appears in Wang's date as well, but only Li2024 matches, so search is by name.
        // The header counts only the matched customer's checks.
        list.get().mEdittextSearch.setText("2024");
        assertEquals("共1个客户3次检查", list.get().mTextView.getText().toString());
        assertEquals("Li2024", UserListActivity0.users.get(0).getName());

        UserManagerActivity0 add = open(R.id.btn_right);
        // Fields are checked in order: name, then age, then phone. Each save reports only the
        // first empty one.
        add.saveButton.performClick();
        assertEquals("姓名为空", ShadowToast.getTextOfLatestToast());
        add.nameInput.setText("Li2024");
        add.saveButton.performClick();
        assertEquals("年龄为空", ShadowToast.getTextOfLatestToast());
        add.ageInput.setText("40");
        add.saveButton.performClick();
        assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());
        add.phoneInput.setText("2");
        // Name and phone repeat an existing customer, so the save is refused and the count stays
        // 2.
        add.saveButton.performClick();
        assertEquals("该用户已添加过", ShadowToast.getTextOfLatestToast());
        assertEquals(2, UfcApp.userDao.queryBuilder().list().size());
        // A refused form does not finish itself, so the test finishes it before returning.
        add.finish();
        back(add);

        UserManagerActivity0 view = openCustomer();
        jpg("20240306101500.jpg");
        pickRecord(view, 0);
        // Picking the same .jpg a second time is refused, leaving one record.
        pickRecord(view, 0);
        assertEquals("该记录已添加过", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UfcApp.logBeanDao.queryBuilder().list().size());

        // A long press on a record's thumbnail, once confirmed, deletes it. The customer's date
        // goes back to the value it was inserted with.
        view.mListView.getAdapter().getView(1, null, view.mListView).findViewById(R.id.ImgThumb).performLongClick();
        confirm();
        assertEquals(0, UfcApp.logBeanDao.queryBuilder().list().size());
        assertEquals("-", ((Contact) UfcApp.userDao.load(UserListActivity0.users.get(0).getId())).getDate());
    }

    @Test
    public void headerFormOffersNoRecordToDelete() {
        // With TalkBack on, each row the list holds selectable offers a long press.
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        UfcApp.userDao.insert(new Contact(null, 0, 30, 0, "Wang", "1", "", "", "-"));
        list.get().mEdittextSearch.setText("");
        UserManagerActivity0 view = openCustomer();
        // Lays out the list so that row 0, the form header, exists as a child.
        shadowOf(Looper.getMainLooper()).idle();
        // The header row must not offer a delete prompt.
        view.mListView.getChildAt(0).performAccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Adds the record through BrowseActivity opened as the 30W picker, from its photo (0) or video (1) tab. */
    private void pickRecord(UserManagerActivity0 view, int tab) {
        view.saveButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
        // The form must start the gallery for a result, with deviceFlagKey set to true.
        assertTrue(request.intent.getBooleanExtra(UfcApp.deviceFlagKey, false));
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, request.intent).setup().get();
        ((ViewGroup) browse.findViewById(R.id.btn_segment)).getChildAt(tab).performClick();
        browse.onItemClick(null, 0, 0);
        // Hands back the code and intent the gallery set, as Android would when it returns.
        shadowOf(view).receiveResult(request.intent, shadowOf(browse).getResultCode(), shadowOf(browse).getResultIntent());
    }

    private UserManagerActivity0 openCustomer() {
        // Row 0 of the list is the first customer.
        shadowOf(list.get().mListView).performItemClick(0);
        return follow();
    }

    private UserManagerActivity0 open(int button) {
        list.get().findViewById(button).performClick();
        return follow();
    }

    private UserManagerActivity0 follow() {
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(UserManagerActivity0.class.getName(), next.getComponent().getClassName());
        // Stops the list as the form covers it, so that back() can restart it.
        list.pause().stop();
        return Robolectric.buildActivity(UserManagerActivity0.class, next).setup().get();
    }

    private void back(Activity finished) {
        assertTrue(finished.isFinishing());
        // Bringing the list back lets it refresh its counts and rows.
        list.restart().resume();
    }
}
