/*
 * Robolectric tests play a recording in both player screens, reached from BrowseActivity and
 * BrowseActivity0, and start both screens without a url. Before each test, reset runs and a .mp4
 * with a .thm thumbnail of the same timestamp is written. ShadowMediaPlayer is told that the url
 * lasts 65000 ms, so the TextureVlc view plays and shows times the test can predict as looper time
 * moves on. playsWithControls checks the clock after each control, then the hiding of the controls
 * and their return on a tap.
 */
package com.melbelio.FindCam.activity;

import static com.melbelio.FindCam.activity.BrowseActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.melbelio.FindCam.view.TextureVlc;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** The video players, opened from the browsers on a recording in UfcApp.rootDir. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerActivityTest {

    @Before
    public void putVideo() throws IOException {
        reset();
        write("20240210100000.mp4", "mp4");
        jpg("20240210100000.thm");
    }

    @After
    public void tearDown() {
        reset();
    }

    static void tapScreen(Activity a) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, straight to the activity's onTouchEvent, with the down time
        // equal to the event time.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Plays a 65 s recording from the url the browser passed, and works its controls. */
    static void playsWithControls(Class<? extends Activity> screen, Intent opened) {
        String url = opened.getStringExtra("url");
        // The length is registered before the screen starts, so the shadow player knows this url's
        // 65000 ms when it is given the url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity p = start(screen, opened);
        TextureVlc video = (TextureVlc) p.findViewById(R.id.texture_vlc);
        // 3000 ms of looper time puts playback at 0:03.
        idle(3000);
        assertTrue(video.isPlaying());
        assertEquals(url, text(p, R.id.tv_title));
        assertEquals("0:03", text(p, R.id.tv_time));
        assertEquals("1:05", text(p, R.id.tv_length));
        assertEquals(View.VISIBLE, visibility(p, R.id.ll_overlay));

        // Forward adds 5 s (0:03 to 0:08), and backward takes the 5 s off again.
        click(p, R.id.ib_forward);
        idle(100);
        assertEquals("0:08", text(p, R.id.tv_time));
        click(p, R.id.ib_backward);
        idle(100);
        assertEquals("0:03", text(p, R.id.tv_time));
        SeekBar bar = (SeekBar) p.findViewById(R.id.sb_video);
        assertEquals(65000, bar.getMax());
        // The listener is called with fromUser true at 60000 ms, which seeks there and shows 1:00.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        idle(100);
        assertEquals("1:00", text(p, R.id.tv_time));
        click(p, R.id.ib_play);
        assertFalse(video.isPlaying());
        click(p, R.id.ib_play);
        assertTrue(video.isPlaying());

        // The controls hide 10 s after they were shown; a tap brings them back.
        idle(7000);
        // The idles add up to 3000 + 3 × 100 + 7000 = 10300 ms since the screen opened, so the
        // control clicks did not restart the 10 s count.
        assertEquals(View.GONE, visibility(p, R.id.ll_overlay));
        assertEquals(View.GONE, visibility(p, R.id.rl_title));
        tapScreen(p);
        assertEquals(View.VISIBLE, visibility(p, R.id.ll_overlay));
        click(p, R.id.BtnBack);
        assertTrue(p.isFinishing());
    }

    @Test
    public void playerPlaysTheVideoTappedInTheBrowser() {
        BrowseActivity browser = browse("Video");
        // browse("Video") lists recordings, and row 1 holds the one written in putVideo.
        row(browser, 1).findViewById(R.id.item_iv).performClick();
        playsWithControls(PlayerActivity.class, shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void player0PlaysTheVideoTappedInTheBrowser() {
        BrowseActivity0 browser = BrowseActivity0Test.open(R.id.BtnBrowseVideo);
        BrowseActivity0Test.tap(browser, 0);
        playsWithControls(PlayerActivity0.class, shadowOf(browser).getNextStartedActivity());
    }

    // Without a url only the toast shows; a tap and leaving the screen must still work.
    @Test
    public void withoutUrlThePlayersShowTheErrorToast() {
        for (Class<? extends Activity> screen : new Class[]{PlayerActivity.class, PlayerActivity0.class}) {
            // The intent is built without a url extra.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
            assertEquals("error:no url in intent!", ShadowToast.getTextOfLatestToast());
            tapScreen(c.get());
            // Tearing down must not fail even though nothing was played.
            c.pause().stop().destroy();
        }
    }
}
