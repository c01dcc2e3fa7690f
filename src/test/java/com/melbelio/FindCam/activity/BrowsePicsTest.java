/*
 * Robolectric tests for the four-picture and two-picture compare screens and the snapshot zoom
 * screen. NATIVE graphics mode makes bitmaps decode to real pixels. Snapshots are small
 * solid-colour JPEGs written into UfcApp.snapDir. A test tells which snapshot a view shows by
 * sampling its centre pixel against COLORS. Screen start, clicks, idling and the case-picture
 * checks come from the statically imported BrowseActivityTest helpers, and the shared reset runs
 * around every test because the compare screens read their selection from static UfcApp fields.
 */
package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.BrowseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.FileEntry;
import com.melbelio.qiaozhi2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The compare screens and the snapshot zoom screen, over snapshots in UfcApp.snapDir. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsePicsTest {

    /**
     * Colour i marks snapshot i. snaps indexes this array, so asking for more than four snapshots
     * throws ArrayIndexOutOfBoundsException.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * With both annotations on one method, reset runs before each test and again after it, so
     * UfcApp fields set by one test cannot reach the next.
     */
    @Before
    @After
    public void resetStatics() {
        reset();
    }

    /** Snapshots 0 to n-1 as the live screen saves them: tmpSnap/N.tmp, a JPEG in colour N. */
    static void snaps(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            // A flat single-colour fill survives JPEG compression at quality 95 almost unchanged,
            // which keeps it within snapShown's tolerance.
            Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            // The file name is only the index, so snapshot i is always i.tmp, and an existing file
            // of that name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(UfcApp.snapDir, i + ".tmp"));
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        }
    }

    /** Which snapshot colour the view shows in its middle, or -1. */
    static int snapShown(View v) {
        // Only the centre pixel is read, so a picture that is scaled or letterboxed still matches
        // as long as it covers the middle of the view.
        Bitmap b = shown(v);
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int i = 0; i < COLORS.length; i++) {
            // A match is an RGB distance, the sum of the absolute channel differences, below 60,
            // and the first colour that matches wins. For example, red decoded as (250,3,2) is
            // 5+3+2=10 from (255,0,0) and gives 0, while grey (128,128,128) is at least 255 from
            // every colour and gives -1.
            if (Math.abs(Color.red(c) - Color.red(COLORS[i])) + Math.abs(Color.green(c) - Color.green(COLORS[i]))
                    + Math.abs(Color.blue(c) - Color.blue(COLORS[i])) < 60) {
                return i;
            }
        }
        return -1;
    }

    static <T extends Activity> T open(Class<T> screen) {
        // The intent is explicit and carries no extras, so the screen starts with only what is
        // already on disk and in UfcApp.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The banner slides out of sight 10 s after it was shown and returns on a tap of a picture. */
    static void bannerHidesAndReturnsOnTap(Activity a) {
        View banner = a.findViewById(R.id.LayoutLeftBanner);
        // At 9 s the banner must still be fully in place, and by 11 s it must have moved left by
        // 108 dp. At density 2 that is -216 px, checked to within half a pixel.
        idle(9000);
        assertEquals(0f, banner.getTranslationX(), 0.5f);
        idle(2000);
        assertEquals(-108 * a.getResources().getDisplayMetrics().density, banner.getTranslationX(), 0.5f);
        // A tap on the first picture must bring the banner back to 0 within one second.
        click(a, R.id.large_image1);
        idle(1000);
        assertEquals(0f, banner.getTranslationX(), 0.5f);
    }

    @Test
    public void fourPicsShowsTheSnapshotsInQuartersAndTheCompareKeyClosesIt() throws IOException {
        snaps(3);
        // An extra JPEG is placed beside the .tmp snapshots. The quarters must then show exactly
        // snapshots 0 to 2, so this file is not one of the pictures shown.
        jpg("tmpSnap/frame.jpg");
        Browse4Pics four = open(Browse4Pics.class);
        Set<Integer> seen = new HashSet<>();
        // Only the set of snapshots is compared, so the order in which they fill the quarters is
        // free, but each quarter must be half the screen on both axes.
        for (int id : new int[]{R.id.large_image1, R.id.large_image2, R.id.large_image3}) {
            seen.add(snapShown(four.findViewById(id)));
            assertEquals(four.screenWidth / 2, four.findViewById(id).getLayoutParams().width);
            assertEquals(four.screenHeight / 2, four.findViewById(id).getLayoutParams().height);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), seen);
        // Three snapshots leave the fourth quarter with no drawable at all.
        assertNull(((ImageView) four.findViewById(R.id.large_image4)).getDrawable());

        bannerHidesAndReturnsOnTap(four);
        // TcpClient KEY_CHANGE_PIC closes the compare screen.
        four.onKeyEvent(null, 0x48106, 0);
        assertTrue(four.isFinishing());
    }

    // As the browser leaves it after a case was chosen: the photo, then the case picture; the
    // library button picks another one.
    @Test
    public void twoPicsShowsPhotoAndCasePictureAndTheLibraryReplacesTheSecond() throws IOException {
        // Pick mode 1 with case 2 and picture 0 is shown as raw c3_1. Likewise pickCase(two, 0, 3)
        // below gives c1_4, so the resource name is the case index plus one, then the picture
        // index plus one.
        UfcApp.casePickMode = 1;
        UfcApp.caseIndex = 2;
        UfcApp.casePictureIndex = 0;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Browse2Pics.class);
        i.putStringArrayListExtra("fileLists", new ArrayList<>(Arrays.asList(jpg("20240101_1.jpg").getPath())));
        Browse2Pics two = start(Browse2Pics.class, i);
        // The photo from fileLists is identified by its bitmap width, not by a colour, because it
        // is not one of the snapshots.
        assertEquals(16, shown(two.findViewById(R.id.large_image1)).getWidth());
        assertTrue(showsCasePicture(two, R.id.large_image2, R.raw.c3_1));
        // The second picture takes half the screen width but the full height, so the two pictures
        // sit side by side.
        assertEquals(two.screenWidth / 2, two.findViewById(R.id.large_image2).getLayoutParams().width);
        assertEquals(two.screenHeight, two.findViewById(R.id.large_image2).getLayoutParams().height);
        bannerHidesAndReturnsOnTap(two);

        click(two, R.id.BtnLibPic);
        pickCase(two, 0, 3);
        assertTrue(showsCasePicture(two, R.id.large_image2, R.raw.c1_4));
        click(two, R.id.BtnBack);
        assertTrue(two.isFinishing());
    }

    /**
     * It waits 100 ms so the grid lays out its children. It returns the single child whose
     * selection mark is visible, or -1 if none is, and fails if two are. Children are counted only
     * while laid out, so the position matches the adapter position only while the grid is not
     * scrolled.
     */
    static int marked(Activity a) {
        idle(100);
        GridView grid = (GridView) a.findViewById(R.id.GridView);
        int found = -1;
        for (int pos = 0; pos < grid.getChildCount(); pos++) {
            if (grid.getChildAt(pos).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE) {
                assertEquals(-1, found);
                found = pos;
            }
        }
        return found;
    }

    static int snapAt(int pos) {
        // It reads the first character of the entry's file name as a digit, so "2.tmp" gives 2.
        // This holds only for names 0 to 9.
        return FileEntry.allEntries.get(pos).fileName.charAt(0) - '0';
    }

    @Test
    public void zoomPicsMarksTheTappedSnapshotAndSavesThemAsPhotos() throws IOException {
        snaps(4);
        BrowseZoomPics z = open(BrowseZoomPics.class);
        GridView grid = (GridView) z.findViewById(R.id.GridView);
        assertEquals(4, grid.getCount());
        // On opening, the first grid entry is already marked and is the one shown large. snapAt is
        // used because the grid order need not be the file order.
        assertEquals(0, marked(z));
        assertEquals(snapAt(0), snapShown(z.findViewById(R.id.large_image1)));

        // This mimics a tap on the third grid cell, giving both position and id as 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(2, marked(z));
        assertEquals(snapAt(2), snapShown(z.findViewById(R.id.large_image1)));
        // The back key alone must not close the zoom screen; only BtnBack does.
        z.onBackPressed();
        assertFalse(z.isFinishing());

        click(z, R.id.BtnSaveSnap);
        assertEquals("图片保存成功.", ShadowToast.getTextOfLatestToast());
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new File(UfcApp.rootDir).list()) {
            // Saved photos are named with 14 digits, an underscore and the snapshot index 0 to 3.
            // Files in rootDir with other names are ignored.
            if (name.matches("\\d{14}_[0-3]\\.jpg")) {
                photos.add(name);
            }
        }
        // Sorting by name places the photo for snapshot n at position n when the 14-digit parts
        // are equal; the loop below checks that every position ends with its own index.
        photos.sort(null);
        assertEquals(4, photos.size());
        // Each saved photo is handed to the media scanner by its own file.
        Set<String> scanned = new HashSet<>();
        for (Intent scan : shadowOf(z).getBroadcastIntents()) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            scanned.add(scan.getData().getPath());
        }
        assertEquals(4, scanned.size());
        for (int n = 0; n < 4; n++) {
            assertTrue(scanned.contains(file(photos.get(n)).getPath()));
            assertTrue(photos.get(n).endsWith("_" + n + ".jpg"));
            // The saved photo must match the snapshot byte for byte, so saving copies the .tmp
            // file rather than encoding the image again.
            assertArrayEquals(Files.readAllBytes(new File(UfcApp.snapDir, n + ".tmp").toPath()),
                    Files.readAllBytes(file(photos.get(n)).toPath()));
        }
        click(z, R.id.BtnBack);
        assertTrue(z.isFinishing());
    }
}
