/*
 * Plays the stream named by the intent's "url" extra in a full-screen, screen-on player view and
 * drives a tap-toggled control overlay. A Handler on the main thread carries two messages. Message
 * 0 re-posts itself every 20 ms to copy playback time and length into the seek bar and labels.
 * Message 1 hides the overlay ten seconds after it was shown. The player's state callback switches
 * the play button icon and shows the overlay at the first PLAYING state; buttons seek or toggle
 * playback, and pausing the activity clears pending messages and pauses the player.
 */
package com.melbelio.FindCam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.FindCam.view.TextureVlc;
import com.melbelio.qiaozhi2.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PlayerActivity0 extends Activity implements
        Handler.Callback,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Stream address handed to the player; it is also displayed as the title text.
     */
    private String url;
    private Handler mHandler;

    private TextureVlc playerView;
    private TextView titleView;
    private TextView timeView;
    private TextView lengthView;
    private SeekBar seekBar;

    private View overlayLayout;
    private ImageButton lockButton;
    private ImageButton backwardButton;
    private ImageButton playButton;
    private ImageButton forwardButton;
    private ImageButton sizeButton;

    private View titleLayout;

    /**
     * Cleared at the first PLAYING state, so later resumes after a pause do not pop the overlay up
     * again by themselves.
     */
    private boolean firstPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_player0);
        url = getIntent().getStringExtra("url");
        // When the extra is missing or empty, only a toast appears and initViews never runs, so
        // the handler and every view field stay null; onTouchEvent and onPause check for that.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "error:no url in intent!", Toast.LENGTH_SHORT).show();
            return;
        }
        initViews();

        titleView.setText(url);

    }

    private void initViews() {
        mHandler = new Handler(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        timeView = (TextView) findViewById(R.id.tv_time);
        lengthView = (TextView) findViewById(R.id.tv_length);
        seekBar = (SeekBar) findViewById(R.id.sb_video);
        seekBar.setOnSeekBarChangeListener(this);

        lockButton = (ImageButton) findViewById(R.id.ib_lock);
        lockButton.setOnClickListener(this);
        backwardButton = (ImageButton) findViewById(R.id.ib_backward);
        backwardButton.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        forwardButton = (ImageButton) findViewById(R.id.ib_forward);
        forwardButton.setOnClickListener(this);
        sizeButton = (ImageButton) findViewById(R.id.ib_size);
        sizeButton.setOnClickListener(this);

        overlayLayout = findViewById(R.id.ll_overlay);
        titleLayout = findViewById(R.id.rl_title);


        playerView = (TextureVlc) findViewById(R.id.texture_vlc);
        playerView.playUrl(url);
        playerView.setPlayEvent(new TextureVlc.PlayEventListener() {
            @Override
            public void onPlayStateChanged(TextureVlc.PlayState state) {
                // PAUSE and STOP both show the play icon; only PLAYING shows pause, and only the
                // first PLAYING opens the overlay.
                switch (state) {
                    case PLAYING:
                        playButton.setBackgroundResource(R.drawable.ic_pause);
                        if (firstPlay) {
                            firstPlay = false;
                            showOverlay();
                        }
                        break;
                    case PAUSE:
                        playButton.setBackgroundResource(R.drawable.ic_play);
                        break;
                    case STOP:
                        playButton.setBackgroundResource(R.drawable.ic_play);
                        break;
                }
            }
        });

        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity0.this.finish();
            }
        });
    }

    /**
     * Starts the progress loop at once, then re-arms the hide timer; removing a pending message 1
     * first makes a repeated show restart the full 10000 ms countdown instead of hiding at the
     * older deadline.
     */
    private void showOverlay() {
        titleLayout.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(0);
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 10000);
    }

    /**
     * Removing message 0 breaks the self-repeating progress loop, so seek bar and labels only
     * update while the overlay is visible.
     */
    private void hideOverlay() {
        titleLayout.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
        mHandler.removeMessages(0);
    }

    /**
     * Returns the current position in milliseconds, or 0 when not playing. The seek bar max is the
     * length, so progress and max share one unit. Progress set here reports fromUser as false, so
     * onProgressChanged does not seek back. Negative values leave the labels unchanged.
     */
    private int updateProgress() {
        if (!playerView.isPlaying()) return 0;
        if (playerView == null) return 0;
        int time = (int) playerView.getTime();
        int length = (int) playerView.getLength();
        seekBar.setMax(length);
        seekBar.setProgress(time);
        if (time >= 0)
            timeView.setText(formatTime(time, false));
        if (length >= 0)
            lengthView.setText(formatTime(length, false));
        return time;
    }

    /**
     * Splits milliseconds into h/m/s; e.g. 3725000 gives abslength 3725, seconds 5, minutes 2,
     * hours 1, so "1:02:05", while 65000 gives "1:05". Milliseconds are computed but never shown.
     */
    private String formatTime(long length, boolean compact) {
        boolean sign = length < 0;
        int millis = (int) Math.abs(length) % 1000;
        long abslength = Math.abs(length) / 1000;
        int seconds = (int) (abslength % 60);
        int minutes = (int) (abslength / 60 % 60);
        long hours = abslength / 60 / 60;

        // Locale.US keeps the digits ASCII, and pattern "00" pads to two places, so 5 becomes
        // "05".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("00");
        DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter2.applyPattern("000");
        if (compact) {
            if (hours > 0)
                return (sign ? "-" : "") + (int) hours + "h" + formatter.format(minutes) + "min";
            else if (minutes > 0)
                return (sign ? "-" : "") + minutes + "min";
            else return (sign ? "-" : "") + seconds + "s";
        } else {
            if (hours > 0)
                return (sign ? "-" : "") + (int) hours + ":" + formatter.format(minutes) + ":"
                        + formatter.format(seconds);
            else return (sign ? "-" : "") + minutes + ":" + formatter.format(seconds);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // views are not set up when the intent carried no url
        if (overlayLayout == null) {
            return false;
        }
        // Only the finger lift toggles the overlay, so one tap flips it once rather than on every
        // move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (overlayLayout.getVisibility() != View.VISIBLE) {
                showOverlay();
            } else {
                hideOverlay();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // The null token drops both message kinds, ending the progress loop and any pending
            // hide.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (playerView != null) {
            playerView.pause();
        }


    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                updateProgress();
                // A 20 ms delay gives about fifty progress refreshes per second until hideOverlay
                // or onPause removes the message.
                mHandler.sendEmptyMessageDelayed(0, 20);
                break;
            case 1:
                hideOverlay();
                break;
            default:
                break;

        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing
        // here.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_backward:
                // seekBy takes milliseconds, so -5 * 1000 steps five seconds back and the forward
                // button five seconds ahead.
                playerView.seekBy(-5 * 1000);
                break;
            case R.id.ib_play:
                playerView.togglePlay();
                break;
            case R.id.ib_forward:
                playerView.seekBy(5 * 1000);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek, which keeps the 20 ms programmatic updates from feeding
        // back into the player.
        if (fromUser) {
            playerView.setTime(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
