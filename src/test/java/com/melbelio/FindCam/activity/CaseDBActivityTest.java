/*
 * Robolectric tests for the case library, both viewed from the home screen and used as a picker
 * from the media browser. The start helper takes the next intent a screen started, checks its
 * target class and builds that screen from the intent, so each test walks from screen to screen as
 * the app would. In pick mode, choosing a case stores UfcApp.caseIndex, paging stores
 * UfcApp.casePictureIndex, and the detail screen's right button returns RESULT_OK to the browser.
 * casePickMode is static, so each test first sets it back to 0.
 */
package com.melbelio.FindCam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.qiaozhi2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The case library: its list, a case's pictures, and its use as a picker from the media browser. */
@RunWith(RobolectricTestRunner.class)
public class CaseDBActivityTest {

    @Before
    public void setUp() throws Exception {
        UserManagerActivityTest.enableButterKnifeClicks();
        // A previous test can leave pick mode set, and that would show the detail screen's right
        // button in the viewing test.
        UfcApp.casePickMode = 0;
    }

    @Test
    public void listsNineCasesAndShowsACasesPictures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_4).performClick();
        CaseDBActivity cases = start(main, CaseDBActivity.class).get();
        String[] titles = cases.getResources().getStringArray(R.array.casedb);
        assertEquals(9, cases.mListView.getAdapter().getCount());
        // The adapter lists R.array.casedb in order, so item 8 is the ninth title.
        assertEquals(titles[8], cases.mListView.getAdapter().getItem(8));
        assertEquals(cases.getString(R.string.title_casedb), cases.mTitle.getText().toString());

        shadowOf(cases.mListView).performItemClick(2);
        CaseDBDetailActivity detail = start(cases, CaseDBDetailActivity.class).get();
        assertEquals(cases.getString(R.string.title_casedb) + "-" + titles[2], detail.mTitle.getText().toString());
        // Opened from the home screen, the detail screen hides its right button, so nothing can be
        // picked there.
        assertEquals(View.GONE, detail.mBtnRight.getVisibility());
        assertEquals(11, pager(detail).getAdapter().getCount());
    }

    @Test
    public void pickerStoresTheCaseAndThePictureShown() {
        BrowseActivityTest.jpg("20240305143022.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_3).performClick();
        BrowseActivity browse = start(main, BrowseActivity.class).get();
        browse.findViewById(R.id.BtnCompareWithBingli).performClick();
        ShadowActivity.IntentForResult request = shadowOf(browse).getNextStartedActivityForResult();
        // The library is built from the very intent the browser requested, so it starts in the
        // browser's picker mode.
        ActivityController<CaseDBActivity> cases = Robolectric.buildActivity(CaseDBActivity.class, request.intent).setup();

        shadowOf(cases.get().mListView).performItemClick(3);
        Intent open = shadowOf(cases.get()).getNextStartedActivity();
        // After a case is picked, the list has already finished itself, so confirming on the
        // detail screen returns straight to the browser.
        cases.pause().stop();
        assertTrue(cases.get().isFinishing());
        CaseDBDetailActivity detail = Robolectric.buildActivity(CaseDBDetailActivity.class, open).setup().get();
        assertEquals(3, UfcApp.caseIndex);
        assertEquals(View.VISIBLE, detail.mBtnRight.getVisibility());
        // Changing the page stores its index in casePictureIndex at once, with no further
        // confirmation needed.
        pager(detail).setCurrentItem(2);
        assertEquals(2, UfcApp.casePictureIndex);
        detail.mBtnRight.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        // Once the browser has an OK result, it opens the two-picture compare screen with the
        // chosen case picture.
        shadowOf(browse).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Browse2Pics.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());

        // Left with the phone's back key, the browser ends the picking: the library opened from the home only shows.
        browse.onBackPressed();
        assertTrue(browse.isFinishing());
        main.findViewById(R.id.item_4).performClick();
        CaseDBActivity later = start(main, CaseDBActivity.class).get();
        shadowOf(later.mListView).performItemClick(3);
        assertEquals(View.GONE, start(later, CaseDBDetailActivity.class).get().mBtnRight.getVisibility());
    }

    private static ViewPager pager(CaseDBDetailActivity detail) {
        // The gallery's first child is taken to be its ViewPager, and the cast fails otherwise.
        return (ViewPager) detail.galleryView.getChildAt(0);
    }

    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        // If nothing was started, next is null and the getComponent call throws, which fails the
        // test as well.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }
}
