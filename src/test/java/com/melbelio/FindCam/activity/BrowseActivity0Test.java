/*
 * Robolectric tests of BrowseActivity0, which lists media files from UfcApp.rootDir in a GridView.
 * Each test puts in files named by timestamp and opens the browser through BrowseSelActivity0's
 * photo or video button. It then drives the grid by tapping and long-pressing cells, reusing
 * BrowseActivityTest's helpers for files, clicks, dialogs and the shared URI. The reset before and
 * after each test keeps one test's browse mode and key listeners out of the next.
 */
package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.BrowseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.melbelio.qiaozhi2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The 30W media browser, opened from its browse chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseActivity0Test {

    @Before
    public void putMedia() throws IOException {
        reset();
        // Three photos, one video and its .thm thumbnail; the names sort by time, so newest first
        // means descending name order.
        jpg("20240101100000.jpg");
        jpg("20240315100000.jpg");
        jpg("20240201100000.jpg");
        write("20240210100000.mp4", "mp4");
        jpg("20240210100000.thm");
    }

    @After
    public void tearDown() {
        reset();
    }

    static BrowseActivity0 open(int button) {
        BrowseSelActivity0 sel = Robolectric.buildActivity(BrowseSelActivity0.class).setup().get();
        click(sel, button);
        // The intent the chooser started carries the choice, and start() tracks the browser for
        // releaseKeys.
        return start(BrowseActivity0.class, shadowOf(sel).getNextStartedActivity());
    }

    static GridView grid(BrowseActivity0 a) {
        // Runs pending main-looper work so that the grid has laid out its cells before they are
        // read.
        idle(0);
        return (GridView) a.findViewById(R.id.GridView);
    }

    static View cell(BrowseActivity0 a, int pos) {
        // The child index equals the adapter position only while the first visible cell is
        // position 0, as it is for these few files.
        return grid(a).getChildAt(pos);
    }

    static void tap(BrowseActivity0 a, int pos) {
        grid(a).performItemClick(cell(a, pos), pos, pos);
    }

    static void longPress(BrowseActivity0 a, int pos) {
        // Calls the grid's long-click listener directly with the view, position and id a real long
        // press would pass.
        grid(a).getOnItemLongClickListener().onItemLongClick(grid(a), cell(a, pos), pos, pos);
    }

    @Test
    public void chooserOpensPhotosOrVideosNewestFirst() {
        BrowseActivity0 a = open(R.id.BtnBrowsePhoto);
        assertEquals("图库", text(a, R.id.TvTitle));
        // The .mp4 and .thm files stay out of the photo list, which leaves three cells.
        assertEquals(3, grid(a).getCount());
        assertEquals("20240315100000.jpg", text(cell(a, 0), R.id.Name));
        assertEquals("20240201100000.jpg", text(cell(a, 1), R.id.Name));
        assertEquals("20240101100000.jpg", text(cell(a, 2), R.id.Name));
        assertEquals(View.GONE, cell(a, 0).findViewById(R.id.iv_play).getVisibility());

        BrowseActivity0 v = open(R.id.BtnBrowseVideo);
        assertEquals("视频", text(v, R.id.TvTitle));
        assertEquals(1, grid(v).getCount());
        assertEquals(View.VISIBLE, cell(v, 0).findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void selectedVideoIsDeletedWithItsThumbnailAfterConfirmAndTheRestStayNewestFirst() throws IOException {
        // Made out of order, so that the list read back from the folder is not newest first by chance.
        write("20240301100000.mp4", "mp4");
        write("20240105100000.mp4", "mp4");
        write("20240401100000.mp4", "mp4");
        BrowseActivity0 v = open(R.id.BtnBrowseVideo);
        // In this browser a long press both enters selection and checks the cell.
        longPress(v, 0);
        assertEquals(View.VISIBLE, cell(v, 0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, visibility(v, R.id.btn_share));
        click(v, R.id.btn_select_all);
        assertEquals("全不选", text(v, R.id.btn_select_all));
        click(v, R.id.btn_select_all);
        assertEquals("全选", text(v, R.id.btn_select_all));
        assertEquals(View.INVISIBLE, cell(v, 0).findViewById(R.id.iv_selected).getVisibility());
        click(v, R.id.BtnDelete);
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());

        // Position 2 is the video put in by putMedia, and its .thm has to go with it.
        tap(v, 2);
        click(v, R.id.BtnDelete);
        assertEquals("确定删除？", prompt());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file("20240210100000.mp4").exists());
        assertFalse(file("20240210100000.thm").exists());
        assertTrue(file("20240315100000.jpg").exists());
        assertEquals(3, grid(v).getCount());
        assertEquals("20240401100000.mp4", text(cell(v, 0), R.id.Name));
        assertEquals("20240301100000.mp4", text(cell(v, 1), R.id.Name));
        assertEquals("20240105100000.mp4", text(cell(v, 2), R.id.Name));
        // Deleting also leaves selection mode, which hides the delete button.
        assertEquals(View.INVISIBLE, visibility(v, R.id.BtnDelete));
    }

    // Share is offered only while exactly one photo is checked; Back leaves selection mode first.
    @Test
    public void sharingOneCheckedPhotoOffersItThroughTheFileProvider() throws Exception {
        BrowseActivity0 a = open(R.id.BtnBrowsePhoto);
        longPress(a, 2);
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_share));
        tap(a, 0);
        assertEquals(View.INVISIBLE, visibility(a, R.id.btn_share));
        // The second tap unchecks the newest photo and leaves only the oldest, whose URI uses the
        // provider's root path.
        tap(a, 0);
        assertEquals("content://com.melbelio.qiaozhi2.provider/root/20240101100000.jpg", sharedUri(a).toString());

        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.INVISIBLE, cell(a, 2).findViewById(R.id.iv_selected_back).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerModeListsPhotosAndVideosAndReturnsTheTappedPathWithResult10() {
        BrowseActivity0.browseMode = false;
        BrowseActivity0 a = open(R.id.BtnBrowsePhoto);
        // Picker mode lists the three photos and the video together, newest first, so position 1
        // is the video.
        assertEquals(4, grid(a).getCount());
        tap(a, 1);
        assertTrue(a.isFinishing());
        assertEquals(10, shadowOf(a).getResultCode());
        assertEquals(file("20240210100000.mp4").getPath(), shadowOf(a).getResultIntent().getStringExtra("path"));
    }
}
