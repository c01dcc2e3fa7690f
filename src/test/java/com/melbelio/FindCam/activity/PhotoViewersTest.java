/*
 * Robolectric tests with native graphics for the photo pagers and the single-photo screens.
 * Helpers from BrowseActivityTest write photos and note files, open the browsers and start a
 * screen from the intent a browser started. reset runs before and after each test. The pager tests
 * check the page counter, the note text and the top bar, which a tap on the shown page slides away
 * and back. The single-photo tests draw the view into a bitmap and read pixel colours to follow
 * fitting, double-tap zoom and dragging.
 */
package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.BrowseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.melbelio.qiaozhi2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The photo pagers opened from the browsers and the single-photo screens opened from records. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewersTest {

    @Before
    @After
    public void resetStatics() {
        reset();
    }

    /** Taps the page the pager shows and gives back where the top bar slid to. */
    static float barAfterTap(Activity a) {
        // The idle calls before and after the tap let the pager and the bar's slide settle before
        // the bar is read.
        idle(1000);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager also keeps neighbour pages as children; the page on screen is the child
            // whose left edge equals the pager's scroll position.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        idle(1000);
        // A translationY of minus the bar's height means the bar is hidden above the screen, and 0
        // means it is shown.
        return a.findViewById(R.id.top_layout).getTranslationY();
    }

    static void barHidesAndReturnsOnTaps(Activity a) {
        assertEquals(-a.findViewById(R.id.top_layout).getHeight(), barAfterTap(a), 0.5f);
        assertEquals(0f, barAfterTap(a), 0.5f);
    }

    @Test
    public void previewPagesFromTheTappedPhotoWithNoteAndDeviceKeys() throws IOException {
        // Three photos on two dates, and only 20240315_2 has a note file.
        jpg("20240101_1.jpg");
        jpg("20240315_1.jpg");
        jpg("20240315_2.jpg");
        write("20240315_2.jpg.txt", "note two");
        BrowseActivity browser = browse(null);
        // The last photo: second section, first place.
        row(browser, 4).findViewById(R.id.item_iv).performClick();
        PhotoPreviewActivity p = start(PhotoPreviewActivity.class, shadowOf(browser).getNextStartedActivity());
        ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
        // The pages follow the browser's order: the tapped 20240101_1 is last, and the
        // note-bearing 20240315_2 turns out to be page 1/3.
        assertEquals("3/3", text(p, R.id.tv_photo_size));

        // TcpClient KEY_PRV_PAGE and KEY_NEXT_PAGE turn the page, stopping at either end.
        p.onKeyEvent(null, 0x48103, 0);
        // 0x48103 on the last page leaves the pager there, so this key moves forward and stops at
        // the end.
        assertEquals(2, pager.getCurrentItem());
        p.onKeyEvent(null, 0x48102, 0);
        p.onKeyEvent(null, 0x48102, 0);
        assertEquals("1/3", text(p, R.id.tv_photo_size));
        assertEquals("note two", text(p, R.id.tv_photo_name));
        p.onKeyEvent(null, 0x48102, 0);
        // 0x48102 on the first page keeps index 0, so going back stops at the start.
        assertEquals(0, pager.getCurrentItem());
        p.onKeyEvent(null, 0x48103, 0);
        assertEquals("2/3", text(p, R.id.tv_photo_size));
        // A photo without a note file shows an empty name.
        assertEquals("", text(p, R.id.tv_photo_name));
        barHidesAndReturnsOnTaps(p);
    }

    // A photo far down the list has not been shown in the browser's grid yet.
    @Test
    public void previewShowsTheNoteOfAPhotoNotYetShownInTheGrid() throws IOException {
        for (int i = 10; i < 40; i++) {
            // Thirty photos, more than the grid has drawn when the browser opens; 20240101_10, the
            // one with the note, comes out as page 30/30.
            jpg("20240101_" + i + ".jpg");
        }
        write("20240101_10.jpg.txt", "first shot");
        BrowseActivity browser = browse(null);
        row(browser, 1).findViewById(R.id.item_iv).performClick();
        PhotoPreviewActivity p = start(PhotoPreviewActivity.class, shadowOf(browser).getNextStartedActivity());
        ((ViewPager) p.findViewById(R.id.pager)).setCurrentItem(29);
        assertEquals("30/30", text(p, R.id.tv_photo_size));
        assertEquals("first shot", text(p, R.id.tv_photo_name));
    }

    @Test
    public void preview0PagesTheBrowserListFromTheTappedPhoto() throws IOException {
        jpg("20240101100000.jpg");
        jpg("20240201100000.jpg");
        jpg("20240315100000.jpg");
        BrowseActivity0 browser = BrowseActivity0Test.open(R.id.BtnBrowsePhoto);
        // Tapping place 1 in the BrowseActivity0 list opens the pager at index 1, shown as 2/3.
        BrowseActivity0Test.tap(browser, 1);
        PhotoPreviewActivity0 p = start(PhotoPreviewActivity0.class, shadowOf(browser).getNextStartedActivity());
        ViewPager pager = (ViewPager) p.findViewById(R.id.pager);
        assertEquals("2/3", text(p, R.id.tv_photo_size));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3/3", text(p, R.id.tv_photo_size));
        barHidesAndReturnsOnTaps(p);
    }

    /** A 40x30 photo, red on the left half and blue on the right, opened as the records do. */
    static <T extends Activity> T openPhoto(Class<T> screen) throws IOException {
        // The left 20 columns are red and the right 20 are blue, so the colour under a point shows
        // which half of the photo lies there.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 30; y++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        File f = file("20240101_1.jpg");
        FileOutputStream out = new FileOutputStream(f);
        // Quality 100 keeps the JPEG colours close enough for the thresholds in red().
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        write("20240101_1.jpg.txt", "left molar");
        // The photo's path goes in as the url extra, and the screen shows the note from the .txt
        // file beside it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", f.getPath());
        return start(screen, i);
    }

    static int pixel(View v, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view into an offscreen bitmap of the view's size; native graphics mode gives
        // real pixels to read.
        v.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    static boolean red(View v, int x, int y) {
        int c = pixel(v, x, y);
        // JPEG shifts colours, so red is tested loosely: red above 200 and blue below 60.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    static void touch(View v, long down, int action, float x, float y) {
        // All events of one gesture share the down time; the event time is the current time.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void photoShowsItsNoteAndIsZoomedAndDragged() throws IOException {
        PhotoActivity a = openPhoto(PhotoActivity.class);
        assertEquals("left molar", text(a, R.id.tv_photo_name));
        View drag = a.findViewById(R.id.drag);
        int w = drag.getWidth();
        int h = drag.getHeight();
        // Fitted to the width and centred: nothing above the photo, red left of the middle.
        assertEquals(0, Color.alpha(pixel(drag, w / 2, 2)));
        // w/4 lies in the red left half and 5w/8 in the blue right half.
        assertTrue(red(drag, w / 4, h / 2));
        assertFalse(red(drag, w * 5 / 8, h / 2));

        // A double tap doubles the scale around the photo's centre, so it covers the top.
        for (int tap = 0; tap < 2; tap++) {
            long t = SystemClock.uptimeMillis();
            touch(drag, t, MotionEvent.ACTION_DOWN, w / 2, h / 2);
            touch(drag, t, MotionEvent.ACTION_UP, w / 2, h / 2);
            // The 100 ms pause makes the two down-up pairs separate taps close enough together to
            // form a double tap.
            SystemClock.sleep(100);
        }
        assertNotEquals(0, Color.alpha(pixel(drag, w / 2, 2)));

        // Dragging right moves the red half under the point that was blue.
        idle(1000);
        long t = SystemClock.uptimeMillis();
        touch(drag, t, MotionEvent.ACTION_DOWN, 10, h / 2);
        // The finger moves from 10 to 130 in 20-pixel steps, 120 pixels in all, with 10 ms between
        // events.
        for (int x = 30; x <= 130; x += 20) {
            SystemClock.sleep(10);
            touch(drag, t, MotionEvent.ACTION_MOVE, x, h / 2);
        }
        touch(drag, t, MotionEvent.ACTION_UP, 130, h / 2);
        // 5w/8, blue before the drag, now shows red.
        assertTrue(red(drag, w * 5 / 8, h / 2));
        click(a, R.id.BtnBack);
        assertTrue(a.isFinishing());
    }

    @Test
    public void photo0ShowsThePhoto() throws IOException {
        PhotoActivity0 a = openPhoto(PhotoActivity0.class);
        View drag = a.findViewById(R.id.drag);
        // PhotoActivity0 only has to show the photo the right way round: red at a quarter of the
        // width, not at three quarters.
        assertTrue(red(drag, drag.getWidth() / 4, drag.getHeight() / 2));
        assertFalse(red(drag, drag.getWidth() * 3 / 4, drag.getHeight() / 2));
    }
}
