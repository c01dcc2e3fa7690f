/*
 * Robolectric tests of BrowseActivity, the 800W media browser, plus static helpers that
 * BrowseActivity0Test reuses. Each test writes small JPEGs, videos with .thm thumbnails and .txt
 * notes into UfcApp.rootDir, then drives the browser's RecyclerView rows. Each day has a header
 * row before its files, so adapter positions count headers. Screens built through start() can be
 * detached from the process-wide TcpClient by releaseKeys. One test runs a CameraStandIn and the
 * real key link to show that device keys still reach the browser.
 */
package com.melbelio.FindCam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbelio.FindCam.base.MountedUfcApp;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.FindCam.stream.TcpClientTest;
import com.melbelio.qiaozhi2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.CameraStandIn;

/** The 800W media browser over photos, videos and notes put in UfcApp.rootDir. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseActivityTest {

    // Photos of two days and a video with its thumbnail; 20240315_2.jpg has a two-line note.
    @Before
    public void putMedia() throws IOException {
        reset();
        jpg("20240101_1.jpg");
        jpg("20240315_1.jpg");
        jpg("20240315_2.jpg");
        write("20240315_2.jpg.txt", "note two\nsecond line");
        write("20240210_1.mp4", "mp4");
        jpg("20240210_1.thm");
    }

    @After
    public void tearDown() {
        reset();
    }

    /** Drops the key listeners of this test's screens and the browse and case-choice statics. */
    static void reset() {
        releaseKeys();
        // Statics outlive a single activity, so a test that turned preview or browse mode off
        // would otherwise leave it off for the next test in the same process.
        BrowseActivity.previewMode = true;
        BrowseActivity0.browseMode = true;
        // Clears any case choice a pickCase call may have left.
        UfcApp.caseIndex = -1;
        UfcApp.casePictureIndex = -1;
        UfcApp.casePickMode = 0;
    }

    /**
     * Every activity made through start(), kept until releaseKeys detaches it.
     */
    static final List<Activity> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> screen, Intent i) {
        // setup() runs create, start and resume and makes the window visible, so the screen is
        // ready to click.
        T a = Robolectric.buildActivity(screen, i).setup().get();
        started.add(a);
        return a;
    }

    /** TcpClient is one for the whole run: screens of a finished test must not get its keys. */
    static void releaseKeys() {
        for (Activity a : started) {
            if (a instanceof KeyEventListener) {
                // Only screens that are KeyEventListeners can be registered with TcpClient; the
                // list is then cleared so that each screen is removed once.
                TcpClient.getInstance().removeListener((KeyEventListener) a);
            }
        }
        started.clear();
    }

    static File jpg(String name) {
        return jpg(name, Color.TRANSPARENT);
    }

    /** A 16x12 JPEG of one colour (transparent comes out black). */
    static File jpg(String name, int color) {
        File f = file(name);
        try {
            FileOutputStream out = new FileOutputStream(f);
            Bitmap picture = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
        return f;
    }

    static File write(String name, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file(name));
        // Written in the platform default charset.
        out.write(text.getBytes());
        out.close();
        return file(name);
    }

    static File file(String name) {
        return new File(UfcApp.rootDir, name);
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs whatever is due, so idle(0) runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static Bitmap shown(View v) {
        // Throws ClassCastException if the view shows anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    static BrowseActivity browse(String mode) {
        // A null mode opens the photo list and "Video" opens the video list, as the tests show.
        return start(BrowseActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("Mode", mode));
    }

    /** The grid row at an adapter position (headers count), after the pending layout. */
    static View row(Activity a, int adapterPos) {
        idle(0);
        // findViewHolderForAdapterPosition is null for a row not laid out yet, which is why
        // idle(0) above runs the pending layout first.
        return ((RecyclerView) a.findViewById(R.id.recycl_view)).findViewHolderForAdapterPosition(adapterPos).itemView;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static void check(Activity a, int adapterPos) {
        row(a, adapterPos).findViewById(R.id.item_cb).performClick();
    }

    static void longPress(Activity a, int adapterPos) {
        row(a, adapterPos).findViewById(R.id.item_iv).performLongClick();
    }

    static String prompt() {
        // Message of the most recently shown AlertDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs work the button posts, such as the list refresh after a delete.
        idle(0);
    }

    /** FileProvider keeps the storage root of the first test that shared; each test has its own. */
    static Uri sharedUri(Activity a) throws Exception {
        // sCache is FileProvider's private static map of path strategies; clearing it makes the
        // next share rebuild the strategy from this test's rootDir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The two browsers use different ids for their share buttons.
        click(a, a instanceof BrowseActivity ? R.id.BtnShare : R.id.btn_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent, whose EXTRA_STREAM is the shared file's
        // content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Picks picture n of case c in the case library the caller opened, as the user does. */
    static void pickCase(Activity caller, int c, int n) {
        Intent library = shadowOf(caller).getNextStartedActivity();
        // The list's click listener then opens case c; a null row view is enough for it.
        CaseDBActivity cases = start(CaseDBActivity.class, library);
        ((ListView) cases.findViewById(R.id.list_view)).performItemClick(null, c, c);
        CaseDBDetailActivity pics = start(CaseDBDetailActivity.class, shadowOf(cases).getNextStartedActivity());
        ((ViewPager) pics.galleryView.getChildAt(0)).setCurrentItem(n);
        // The gallery's first child is the ViewPager already moved to picture n, and btn_right
        // confirms that picture.
        click(pics, R.id.btn_right);
        // ButterKnife takes further clicks only after its re-enable post has run.
        idle(0);
        assertTrue(pics.isFinishing());
        // The caller's result handler then runs with RESULT_CANCELED and no data, as when the
        // library screen closes after the pick.
        shadowOf(caller).receiveResult(library, Activity.RESULT_CANCELED, null);
    }

    static boolean showsCasePicture(Activity a, int id, int raw) {
        // sameAs compares the size, the config and every pixel of the decoded raw resource with
        // what the view shows.
        return ((BitmapDrawable) a.getResources().getDrawable(raw)).getBitmap().sameAs(shown(a.findViewById(id)));
    }

    @Test
    public void chooserOpensPhotosInDateSectionsAndSegmentSwitchesToVideos() throws IOException {
        // An empty note file (a note write that failed) shows no note.
        write("20240101_1.jpg.txt", "");
        BrowseSelActivity sel = Robolectric.buildActivity(BrowseSelActivity.class).setup().get();
        click(sel, R.id.BtnBrowsePhoto);
        // The chooser's photo button opens the browser in photo mode.
        BrowseActivity a = start(BrowseActivity.class, shadowOf(sel).getNextStartedActivity());

        // Newest day first, newest name first in a day; the note's first line under its photo.
        assertEquals("2024年03月15日", text(row(a, 0), R.id.item_header_title));
        // Row 0 is the newer day's header and rows 1 and 2 are its photos; row 3 is the older
        // day's header and row 4 its photo.
        assertEquals("20240315_2.jpg", text(row(a, 1), R.id.item_tv_title));
        assertEquals("note two", text(row(a, 1), R.id.item_tv_nameEdit));
        // Row 2 has no note file and row 4's note file is empty; both hide the note line.
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.item_tv_nameEdit).getVisibility());
        assertEquals("2024年01月01日", text(row(a, 3), R.id.item_header_title));
        assertEquals("20240101_1.jpg", text(row(a, 4), R.id.item_tv_title));
        assertEquals(View.GONE, row(a, 4).findViewById(R.id.item_tv_nameEdit).getVisibility());
        // The list shows a 108-pixel-wide thumbnail, not the 16-pixel source.
        assertEquals(108, shown(row(a, 1).findViewById(R.id.item_iv)).getWidth());

        ((ViewGroup) a.findViewById(R.id.btn_segment)).getChildAt(1).performClick();
        // The segment's second child switches to videos, which make one day and so one section.
        assertEquals(1, BrowseActivity.sections.size());
        assertEquals("2024年02月10日", text(row(a, 0), R.id.item_header_title));
        assertEquals("20240210_1.mp4", text(row(a, 1), R.id.item_tv_title));
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.icon_play).getVisibility());
        assertEquals(108, shown(row(a, 1).findViewById(R.id.item_iv)).getWidth());

        // The chooser's video button reaches the same list directly.
        click(sel, R.id.BtnBrowseVideo);
        BrowseActivity v = start(BrowseActivity.class, shadowOf(sel).getNextStartedActivity());
        assertEquals("20240210_1.mp4", text(row(v, 1), R.id.item_tv_title));
    }

    @Test
    public void selectedPhotoAndVideoAreDeletedWithNoteAndThumbnailAfterConfirm() {
        BrowseActivity a = browse(null);
        // Here a long press only enters select mode and checks nothing, so the delete below first
        // gets the empty-selection toast.
        longPress(a, 1);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.item_cb).getVisibility());
        // The segment is locked while selecting.
        ((ViewGroup) a.findViewById(R.id.btn_segment)).getChildAt(1).performClick();
        // Still two photo sections, because the segment click was ignored.
        assertEquals(2, BrowseActivity.sections.size());

        click(a, R.id.BtnDelete);
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        check(a, 1);
        click(a, R.id.BtnDelete);
        // Cancelling the confirm keeps the file.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file("20240315_2.jpg").exists());
        click(a, R.id.BtnDelete);
        assertEquals("确定删除？", prompt());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file("20240315_2.jpg").exists());
        // The note file goes with its photo, and row 1 becomes the next photo of that day.
        assertFalse(file("20240315_2.jpg.txt").exists());
        assertEquals("20240315_1.jpg", text(row(a, 1), R.id.item_tv_title));
        // The delete button hides once select mode ends after the delete.
        assertEquals(View.INVISIBLE, visibility(a, R.id.BtnDelete));

        ((ViewGroup) a.findViewById(R.id.btn_segment)).getChildAt(1).performClick();
        // Videos now: row 1 is the only video, and select all checks it.
        longPress(a, 1);
        click(a, R.id.btn_select_all);
        click(a, R.id.BtnDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file("20240210_1.mp4").exists());
        // The thumbnail goes with the video, and the photos in the other list are untouched.
        assertFalse(file("20240210_1.thm").exists());
        assertTrue(file("20240101_1.jpg").exists());
    }

    // Compare needs 1 to 4 selected; edit, share and the case library exactly one. Select all
    // flips between all and none; Back and a second long press leave select mode.
    @Test
    public void actionButtonsFollowTheSelectedCount() throws IOException {
        // Two more photos of the older day make five photos over two sections, more than compare
        // allows.
        jpg("20240101_2.jpg");
        jpg("20240101_3.jpg");
        BrowseActivity a = browse(null);
        longPress(a, 1);
        check(a, 1);
        for (int id : new int[]{R.id.BtnCompare, R.id.BtnEdit, R.id.BtnShare, R.id.BtnCompareWithBingli}) {
            assertEquals(View.VISIBLE, visibility(a, id));
        }
        // Row 2 is the second photo of the newer day; with two checked, only compare stays.
        check(a, 2);
        assertEquals(View.VISIBLE, visibility(a, R.id.BtnCompare));
        assertEquals(View.INVISIBLE, visibility(a, R.id.BtnEdit));
        assertEquals(View.INVISIBLE, visibility(a, R.id.BtnShare));
        // All five checked exceeds compare's limit of four.
        click(a, R.id.btn_select_all);
        assertEquals(View.INVISIBLE, visibility(a, R.id.BtnCompare));
        click(a, R.id.btn_select_all);
        // The second select all unchecks every photo in both sections.
        assertEquals(0, BrowseActivity.sections.get(0).getSelectedCount() + BrowseActivity.sections.get(1).getSelectedCount());

        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.item_cb).getVisibility());
        longPress(a, 1);
        longPress(a, 1);
        assertEquals(View.INVISIBLE, visibility(a, R.id.BtnDelete));
        // Outside select mode, BtnBack finishes the screen.
        click(a, R.id.BtnBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noteIsEditedAndAnEmptyNoteDeletesIt() {
        BrowseActivity a = browse(null);
        longPress(a, 1);
        check(a, 1);
        click(a, R.id.BtnEdit);
        // The edit popup is the latest PopupWindow of the application, prefilled with the note's
        // first line.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = (EditText) popup.getContentView().findViewById(R.id.et_pop);
        assertEquals("note two", input.getText().toString());
        input.setText("crack at 3 o'clock");
        popup.getContentView().findViewById(R.id.btn_yes).performClick();
        assertFalse(popup.isShowing());
        // readFirstLine reads back what the save wrote.
        assertEquals("crack at 3 o'clock", BrowseActivity.readFirstLine(file("20240315_2.jpg.txt").getPath()));
        assertEquals("crack at 3 o'clock", text(row(a, 1), R.id.item_tv_nameEdit));

        click(a, R.id.BtnEdit);
        // Saving empty text removes the note file and hides the row's note line.
        input.setText("");
        popup.getContentView().findViewById(R.id.btn_yes).performClick();
        assertFalse(file("20240315_2.jpg.txt").exists());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.item_tv_nameEdit).getVisibility());
    }

    @Test
    public void sharingOnePhotoOffersItThroughTheFileProviderAndTheDeviceKeysStillReachTheBrowser() throws Exception {
        // Listens at the address the app connects to, with no frames to serve.
        CameraStandIn camera = new CameraStandIn(MountedUfcApp.STAND_IN_IP, Collections.<File>emptyList(), UfcApp.devType800W, 0);
        camera.start();
        try {
            // Opens the process-wide key link; the finally block closes it again even when an
            // assertion fails.
            TcpClient.getInstance().init();
            ActivityController<BrowseActivity> browser = Robolectric.buildActivity(BrowseActivity.class).setup();
            BrowseActivity a = browser.get();
            started.add(a);
            // Row 2 is the second photo of the newer day.
            longPress(a, 2);
            check(a, 2);
            assertEquals("content://com.melbelio.qiaozhi2.provider/root/20240315_1.jpg", sharedUri(a).toString());
            // The chooser pauses the browser without stopping it.
            browser.pause().resume();
            // Waits up to 300 × 10 ms = 3 s for the camera to count a key link before sending
            // keys.
            for (int i = 0; i < 300 && camera.getKeyLinkCount() == 0; i++) {
                Thread.sleep(10);
            }
            // Sends a key pair through the camera; the test expects the delete-first prompt to
            // follow from it.
            camera.sendKeys(0x10, 0x00);
            AlertDialog own = null;
            // Polls for up to 3 s, running the main looper each round so a posted key event can
            // show its dialog.
            for (int i = 0; i < 300 && own == null; i++) {
                Thread.sleep(10);
                idle(0);
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Keeps only a dialog built on this browser, so a dialog from another screen
                    // cannot pass the check.
                    if (((ContextWrapper) d.getContext()).getBaseContext() == a) {
                        own = (AlertDialog) d;
                    }
                }
            }
            assertNotNull("the delete key reached no dialog of the browser", own);
            assertEquals("确定删除第一张照片？", shadowOf(own).getMessage().toString());
        } finally {
            TcpClientTest.closeLink();
            camera.stop();
        }
    }

    @Test
    public void anAviShowsTheThumbnailBesideIt() throws IOException {
        // An .avi with a red .thm beside it; the .avi itself holds no video.
        write("20240320_1.avi", "avi");
        jpg("20240320_1.thm", Color.RED);
        BrowseActivity v = browse("Video");
        assertEquals("20240320_1.avi", text(row(v, 1), R.id.item_tv_title));
        // A pixel inside the 108-pixel thumbnail comes out red.
        assertTrue(Color.red(shown(row(v, 1).findViewById(R.id.item_iv)).getPixel(50, 40)) > 200);
    }

    @Test
    public void comparingSelectedPhotosOpensThemInBrowse4Pics() {
        BrowseActivity a = browse(null);
        longPress(a, 1);
        check(a, 1);
        // Rows 1 and 4 are the newest and the oldest photo.
        check(a, 4);
        click(a, R.id.BtnCompare);
        Browse4Pics four = start(Browse4Pics.class, shadowOf(a).getNextStartedActivity());
        // The compare screen loads both full 16-pixel-wide photos into the first two slots and
        // leaves the third empty.
        assertEquals(16, shown(four.findViewById(R.id.large_image1)).getWidth());
        assertEquals(16, shown(four.findViewById(R.id.large_image2)).getWidth());
        assertNull(((ImageView) four.findViewById(R.id.large_image3)).getDrawable());
    }

    @Test
    public void comparingWithTheCaseLibraryShowsTheChosenCasePicture() {
        BrowseActivity a = browse(null);
        longPress(a, 1);
        check(a, 1);
        click(a, R.id.BtnCompareWithBingli);
        pickCase(a, 2, 1);
        // After the pick, the browser starts the two-picture view with the selected photo first in
        // fileLists.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(file("20240315_2.jpg").getPath(), opened.getStringArrayListExtra("fileLists").get(0));
        Browse2Pics two = start(Browse2Pics.class, opened);
        assertEquals(16, shown(two.findViewById(R.id.large_image1)).getWidth());
        // The second slot holds the raw picture of the chosen case, compared pixel by pixel.
        assertTrue(showsCasePicture(two, R.id.large_image2, R.raw.c3_2));
    }

    @Test
    public void pickerModeReturnsTheTappedPathWithResult10() {
        // In picker mode a tap returns the file instead of previewing it.
        BrowseActivity.previewMode = false;
        BrowseActivity a = browse(null);
        // Row 2 is the second photo of the newer day, and its path is what comes back.
        row(a, 2).findViewById(R.id.item_iv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(10, shadowOf(a).getResultCode());
        assertEquals(file("20240315_1.jpg").getPath(), shadowOf(a).getResultIntent().getStringExtra("path"));
    }

    // TcpClient keys: KEY_DELETE and KEY_DELETE_DOUBLE prompt, then KEY_PRV_PAGE confirms and
    // KEY_NEXT_PAGE cancels.
    @Test
    public void deviceKeysPromptThenDeleteFirstOrAll() {
        BrowseActivity a = browse(null);
        // This code opens the delete-first prompt; 0x48103 then closes it, so the 0x48102 that
        // follows deletes nothing.
        a.onKeyEvent(null, 0x48105, 0);
        assertEquals("确定删除第一张照片？", prompt());
        a.onKeyEvent(null, 0x48103, 0);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        a.onKeyEvent(null, 0x48102, 0);
        assertTrue(file("20240315_2.jpg").exists());

        a.onKeyEvent(null, 0x48105, 0);
        // Prompt, then confirm: the newest photo and its note are deleted.
        a.onKeyEvent(null, 0x48102, 0);
        assertFalse(file("20240315_2.jpg").exists());
        assertFalse(file("20240315_2.jpg.txt").exists());
        assertEquals("20240315_1.jpg", text(row(a, 1), R.id.item_tv_title));

        // This code prompts for all photos. Confirming deletes every photo, after which the
        // delete-first code only shows the no-photos toast.
        a.onKeyEvent(null, 0x48109, 0);
        assertEquals("确定删除所有照片？", prompt());
        a.onKeyEvent(null, 0x48102, 0);
        assertFalse(file("20240315_1.jpg").exists());
        assertFalse(file("20240101_1.jpg").exists());
        a.onKeyEvent(null, 0x48105, 0);
        assertEquals("已经没有照片了", ShadowToast.getTextOfLatestToast());

        BrowseActivity v = browse("Video");
        // In the video list the same code deletes all videos together with their thumbnails.
        v.onKeyEvent(null, 0x48109, 0);
        assertEquals("确定删除所有视频？", prompt());
        v.onKeyEvent(null, 0x48102, 0);
        assertFalse(file("20240210_1.mp4").exists());
        assertFalse(file("20240210_1.thm").exists());
    }

    // The prompt's own buttons work as the keys do; a prompt closed by 取消 or Back leaves no
    // pending delete for a later confirm key.
    @Test
    public void deviceKeyPromptsButtonsDeleteOrCancel() {
        BrowseActivity a = browse(null);
        a.onKeyEvent(null, 0x48105, 0);
        // The prompt's positive button deletes just as the confirm code does.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file("20240315_2.jpg").exists());
        assertEquals("20240315_1.jpg", text(row(a, 1), R.id.item_tv_title));

        a.onKeyEvent(null, 0x48105, 0);
        // Negative button, then the confirm code: nothing is deleted.
        answer(AlertDialog.BUTTON_NEGATIVE);
        a.onKeyEvent(null, 0x48102, 0);
        a.onKeyEvent(null, 0x48109, 0);
        // cancel() closes the delete-all prompt the way Back does, and idle(0) runs its cancel
        // handling.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        a.onKeyEvent(null, 0x48102, 0);
        // Both remaining photos survive, so neither closed prompt left a delete pending.
        assertTrue(file("20240315_1.jpg").exists());
        assertTrue(file("20240101_1.jpg").exists());
    }
}
