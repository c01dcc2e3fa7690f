/*
 * Full-screen video player that plays the "url" extra in a TextureVlc view under an overlay of
 * title bar and controls. Play-state events swap the play button's icon, and the first PLAYING
 * state shows the overlay. The overlay and the progress refresh run through one Handler: showing
 * the overlay starts a repeating MSG_UPDATE_PROGRESS loop and schedules MSG_HIDE_OVERLAY ten
 * seconds later, while hiding it stops the loop. Taps toggle the overlay, the seek bar and the
 * 5-second buttons seek, and onPause clears the Handler queue and pauses playback.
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

public class PlayerActivity extends Activity
        implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    private String url;

    private TextureVlc vlcView;
    private Handler mHandler;
    private TextView titleView;
    private TextView timeView;
    private TextView lengthView;
    private SeekBar seekBar;
    private ImageButton lockButton;
    private ImageButton backwardButton;
    private ImageButton playButton;
    private ImageButton forwardButton;
    private ImageButton sizeButton;
    private View  overlayView;
    private View  titleBar;
    /**
     * Lets only the first PLAYING event show the overlay; later pauses and resumes only change the
     * icon.
     */
    private boolean firstPlay = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_player);

        url = getIntent().getStringExtra("url");
        // With no url, initViews never runs and every view field stays null, which is why onPause
        // and onTouchEvent check for null.
        if(TextUtils.isEmpty(url)){
            Toast.makeText(this,"error:no url in intent!",Toast.LENGTH_SHORT).show();
            return;
        }
        initViews();
        titleView.setText(url);

    }

    private void initViews(){
        // Messages go to handleMessage on the thread that runs onCreate.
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

        overlayView = findViewById(R.id.ll_overlay);
        titleBar = findViewById(R.id.rl_title);
        vlcView = (TextureVlc)findViewById(R.id.texture_vlc);
        vlcView.playUrl(url);

        vlcView.setPlayEvent(new TextureVlc.PlayEventListener() {
            @Override
            public void onPlayStateChanged(TextureVlc.PlayState playState) {
                switch (playState) {
                    case STOP:
                        playButton.setBackgroundResource(R.drawable.ic_play);
                        break;
                    case PLAYING:
                        playButton.setBackgroundResource(R.drawable.ic_pause);
                        if(firstPlay){
                            firstPlay = false;
                            showOverlay();
                        }
                        break;
                    case PAUSE:
                        playButton.setBackgroundResource(R.drawable.ic_play);
                        break;
                }
            }
        });

        final View  backBtn = findViewById(R.id.BtnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerActivity.this.finish();
            }
        });
    }

    /**
     * The what codes for the Handler: the update message keeps rescheduling itself, while the hide
     * message fires once.
     */
    static private final int MSG_UPDATE_PROGRESS            = 0;
    static private final int MSG_HIDE_OVERLAY               = 1;

    private void showOverlay() {

        titleBar.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);

        // Starts the refresh loop, then drops any hide already pending and schedules a new one, so
        // each show gets the full 10000 ms.
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        mHandler.removeMessages(MSG_HIDE_OVERLAY);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 10000);
    }

    private void hideOverlay() {
        titleBar.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);

        // Stops the refresh loop; a hide still pending only hides the already hidden views again.
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Copies the player's time and length, both in ms, into the seek bar and labels, and returns
     * the time. While not playing it returns 0 and changes nothing.
     */
    private int updateProgress() {

        if(vlcView.isPlaying() == false)
            return 0;
        if(vlcView == null)
            return 0;
        // The ms values are cast to int, which holds up to about 24.8 days.
        int time = (int)vlcView.getTime();
        int length = (int)vlcView.getLength();


        /* Update progress slider */
        seekBar.setMax(length);

        /* Update all View elements */
        seekBar.setProgress(time);
        // A negative value leaves its label as it was; for example, a time of 125000 ms shows
        // 2:05.
        if (time >= 0) timeView.setText(formatTime(time, false));
        if (length >= 0) lengthView.setText(formatTime(length, false));

        return time;
    }

    /**
     * Clock style gives 3723000 ms as "1:02:03" and 125000 ms as "2:05". With compact true
     * it gives "1h02min", "2min" or "45s". Negative input gets a leading "-".
     */
    private String formatTime(long time, boolean compact) {
        boolean sign = time < 0;

        time = Math.abs(time);

        int ms = (int)time % 1000;
        // Example: 3723000 ms is 3723 s, so s = 3723 % 60 = 3, m = 3723000 / 60000 % 60 = 62 % 60
        // = 2, and h = 3723000 / 3600000 = 1.
        int s = (int)((time / 1000) % 60);
        int m = (int)((time / (1000 * 60)) % 60);
        int h = (int)(time / (1000 * 60 * 60));

        // Locale.US keeps the digits ASCII whatever the device locale, and the "00" pattern pads
        // to two digits, so 2 becomes 02.
        final DecimalFormat twoDigitsFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

        twoDigitsFormat.applyPattern("00");
        final DecimalFormat threeDigitsFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        threeDigitsFormat.applyPattern("000");

        if (compact)
            return (sign ? "-" : "")+(h > 0 ? h+"h"+twoDigitsFormat.format(m)+"min" : (m > 0 ? m+"min" : s+"s"));
        else
            return (sign ? "-" : "")+(h > 0 ? h+":"+twoDigitsFormat.format(m)+":"+twoDigitsFormat.format(s)
                    : m+":"+twoDigitsFormat.format(s));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on finger lift, so one tap toggles once; returning false leaves the event
        // unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP && overlayView != null) {
            if(overlayView.getVisibility() != View.VISIBLE)
                showOverlay();
            else
                hideOverlay();
        }


        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears both the refresh loop and any pending hide, so no message runs while paused; the
        // overlay views are left as they are.
        if( mHandler != null )
            mHandler.removeCallbacksAndMessages(null);
        if( vlcView != null ) {
            vlcView.pause();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_UPDATE_PROGRESS:
                updateProgress();
                // Reschedules itself every 20 ms until hideOverlay or onPause removes it.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 20);
                break;
            case MSG_HIDE_OVERLAY:
                hideOverlay();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_backward:
                // seekBy takes milliseconds, so these buttons move 5 s back or forward.
                vlcView.seekBy(-5 * 1000);
                break;
            case R.id.ib_forward:
                vlcView.seekBy(5 * 1000);
                break;
            case R.id.ib_play:
                vlcView.togglePlay();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, because updateProgress also sets the progress every 20 ms and
        // would otherwise seek to where playback already is. The progress is in ms, since
        // updateProgress sets the maximum to the length.
        if(fromUser)
            vlcView.setTime(progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
