/*
 * Shows a full-screen live preview from a camera module and drives the device through two
 * channels: a CameraStreamer for video, snapshots and recording, and a SocketClient that exchanges
 * one-byte commands and four-byte status frames. Network threads, the player callbacks and a 500
 * ms timer never touch views themselves; each posts a Message to mHandler, whose switch does the
 * UI work on the thread that built it. Changing the module's Wi-Fi is a chain of HTTP GET
 * requests, where each reply arrives under a message code that triggers the next step. The top
 * controls hide after 10 s, and any click or tap restarts that countdown.
 */
package com.melbelio.FindCam.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.CameraStreamer;
import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.FindCam.stream.NetUtils;
import com.melbelio.FindCam.stream.SocketClient;
import com.melbelio.FindCam.view.FrameRenderer;
import com.melbelio.FindCam.view.TintStateImage;
import com.melbelio.FindCam.view.WFImageView;
import com.melbelio.FindCam.view.WFSurfaceView;
import com.melbelio.qiaozhi2.R;
import com.wifi.StreamListener;
import com.wifi.WifiInfo2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for one connected camera; it receives stream callbacks through StreamListener and handles
 * its own button clicks.
 */
public class UfcActivity0 extends AppCompatActivity implements View.OnClickListener, StreamListener {

    UfcApp app;
    View rootLayout;
    TextView recTimeText;
    Button recButton;
    TintStateImage shotButton;
    PopupWindow settingPopup;
    EditText ssidEdit, newPwdEdit, confirmPwdEdit;
    String ssid;
    Timer tickTimer;
    TickTask tickTask;
    /**
     * Message codes are built by shifting into the top byte so they stay clear of the small
     * literal codes in handleMessage: 2 << 24 | 3 = 33554435, and 4 << 24 | 1 = 67108865.
     */
    final int msgTick = 2 << 24 | 3;
    final int msgResize = 4 << 24 | 1;
    final int msgStreamReady = 4 << 24 | 3;
    final int msgAux1 = 4 << 24 | 5;
    final int msgAux2 = 4 << 24 | 6;
    final int msgIpAddress = 4 << 24 | 4;
    int videoWidth;
    int videoHeight;
    WFImageView previewImage = null;
    WFSurfaceView previewSurface = null;
    CameraStreamer player = null;
    private FrameRenderer renderer = null;
    private boolean frameHandled = false;
    private boolean gotMjpegType = false;
    boolean recording = false;
    /**
     * Counts 500 ms ticks since recording started and is reset whenever a tick arrives while not
     * recording.
     */
    int recTicks = 0;
    boolean recBlink = false;
    private GestureDetector gestureDetector;
    /**
     * True while the banner, battery icon and check boxes are on screen; show and hide both use
     * it.
     */
    private boolean controlsVisible = true;
    private View topBanner;
    private TextView fpsText;
    /**
     * Distance the banner and battery icon slide; it stays 0 until the first layout pass has
     * measured the banner.
     */
    private int bannerHeight;
    private Timer hideTimer;
    private boolean pendingStart = false;
    private ImageView batteryIcon;
    private AlphaAnimation blinkAnimation;
    private CheckBox lightCheckBox;
    private CheckBox motorCheckBox;
    private SocketClient cameraController;
    private PhotoView largeImage;
    String wifiPassword;
    private int lastState = 0;
    /**
     * Every UI change that starts on another thread comes through this handler, keyed by what;
     * message 0 is the auto-hide request.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hide();
                    break;
                case msgTick:
                    // Each 500 ms tick flips the record button image, so the icon blinks at 1 Hz
                    // while recording.
                    if (recording) {
                        recBlink = !recBlink;
                        if (recBlink) {
                            recButton.setBackgroundResource(R.drawable.video_n0);
                        } else {
                            recButton.setBackgroundResource(R.drawable.video_p0);
                        }
                        // Post-increment makes the first tick show 00:00:00; tick 7 gives 7 * 500
                        // = 3500 ms, which prints as 00:00:03.
                        long millis = recTicks++ * 500;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                        // Formatting in GMT makes the millisecond count read as elapsed time and
                        // not as a local clock time.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        recTimeText.setText(dateFormat.format(millis));
                    } else {
                        recButton.setBackgroundResource(R.drawable.video_n0);
                        recTicks = 0;
                        recTimeText.setText("00:00:00");
                    }
                    break;
                case msgResize:
                    // The surface becomes visible before the player is told about the new size.
                    previewSurface.setVisibility(View.VISIBLE);
                    player.sendControlMessage();
                    Log.i("TAG", "WHAT_UPDATE_STREAM_INFO");
                    break;
                case msgStreamReady:
                    // For an image-type stream the preview swaps to the ImageView, which is
                    // attached to the player to receive its frames.
                    previewImage.setVisibility(View.VISIBLE);
                    previewSurface.setVisibility(View.GONE);
                    previewImage.attachTo(player);
                    break;
                case msgIpAddress: {
                    String ipMsg = (String) msg.obj;
                    if (ipMsg != null) {
                        Log.i("TAG", "WHAT_GET_AV_IP_MSG");
                    }
                    break;
                }

                case 6:
                    // The same bytes are parsed as a WifiInfo2 and logged raw; the SSID and
                    // password are kept for the settings popup and the request chain.
                    WifiInfo2 wifiInfo = new WifiInfo2((byte[]) msg.obj);
                    String rawText = new String((byte[]) msg.obj);
                    Log.i("TAG", "SSID=" + wifiInfo.getSsid() + "  " + rawText);
                    ssid = wifiInfo.getSsid();
                    ssidEdit.setText(ssid);
                    wifiPassword = wifiInfo.getPassword();
                    break;
                case 8: {
                    Log.i("TAG", "IOCTRL_TYPE_SET_SOFT_AP_INFO_RESP");
                    break;
                }
                case 1152:
                    // On a reply without "success", this case starts the SSID request, whose reply
                    // comes back as 294913.
                    if (((String) msg.obj).contains("success")) {
                        if (settingPopup.isShowing()) {
                            settingPopup.dismiss();
                        }
                        Toast.makeText(UfcActivity0.this, "Success!please reconnect Wifi and restart this app.", Toast.LENGTH_SHORT).show();
                    } else {
                        String ssidUrl = "http://" + UfcApp.deviceIp + ":8001/goform/Wifissid?ssid=" + Uri.encode(ssid);
                        requestUrl(ssidUrl, 294913);
                    }
                    break;
                // SSID 设置完成后再设置密码
                case 294913:
                    // Replies that failed arrive as "ERROR" from requestUrl, so they take the else
                    // branch.
                    if (((String) msg.obj).contains("success")) {
                        String passwdUrl = "http://" + UfcApp.deviceIp + ":8001/goform/Wifipasswd?passwd=" + Uri.encode(wifiPassword);
                        // The password request waits 1 s after the SSID reply before it goes out.
                        // passwdUrl must stay effectively final because the Runnable captures it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestUrl(passwdUrl, 294914);
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(UfcActivity0.this, "Setting error.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 密码设置完成后重启 WiFi
                case 294914:
                    if (((String) msg.obj).contains("success")) {
                        if (settingPopup.isShowing()) {
                            settingPopup.dismiss();
                        }
                        Toast.makeText(UfcActivity0.this, "Success!please restart this app.", Toast.LENGTH_SHORT).show();
                        // The restart reply is delivered with what 0, which is the code the case 0
                        // branch handles as the hide request.
                        requestUrl("http://" + UfcApp.deviceIp + ":8001/goform/Wifirestart", 0);
                    } else {
                        Toast.makeText(UfcActivity0.this, "Setting error.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 294915:
                    fpsText.setText((String) msg.obj);
                    break;
                case 294916:
                    Toast.makeText(getApplicationContext(), "重新连接", Toast.LENGTH_SHORT).show();
                    break;
                case 294917:
                    Toast.makeText(getApplicationContext(), "断开连接", Toast.LENGTH_SHORT).show();
                    break;
                case 294918:
                    // Frames from the socket client are decoded in handleDeviceData.
                    handleDeviceData((byte[]) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (UfcApp) getApplication();
        // The flags are set around setContentView: full screen first, then keep-screen-on so the
        // preview is not dimmed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ufc0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bindViews must run first, because it creates the renderer passed to player.create and
        // the views used by later steps.
        bindViews();
        // Schedules the first auto-hide 10 s after launch.
        startAutoHide();
        // The popup's EditTexts must exist before a case 6 message writes the SSID into ssidEdit.
        setupWifiDialog();
        gestureDetector = new GestureDetector(this, new TapListener());
        player = new CameraStreamer();
        CameraStreamer.initModules();
        player.addListener(this);
        player.create(renderer);
        // Sets the stream's rtsp_transport property to udp before any connection is opened.
        player.setNetProperty("rtsp_transport", "udp");
        // 仅在连接到模块WiFi时播放
        if (NetUtils.isWifiConnected(UfcApp.getContext()) && NetUtils.isCameraNetwork(UfcApp.getContext())) {
            // If the checks fail, no stream is opened and the record and shot buttons stay inert,
            // since player.hasVideoFrame gates them.
            player.openConnection("http://" + UfcApp.deviceIp + "/ch1");
        }
        tickTimer = new Timer();
        tickTask = new TickTask();
        // The first tick fires at once and then every 500 ms on the Timer's own thread.
        tickTimer.schedule(tickTask, 0, 500);
        cameraController = SocketClient.getInstance();
        // The controller gets the handler, so replies from the device arrive as handler messages.
        cameraController.connect(mHandler);
    }


    /**
     * Measures the banner once it has been laid out and arms the first 10 s hide.
     */
    private void startAutoHide() {
        if (topBanner != null) {
            topBanner.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself, so the height is read only on the first
                            // layout pass.
                            topBanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            bannerHeight = topBanner.getHeight();

                        }
                    });
        }
        // A hide that fires before layout moves the views by 0, because bannerHeight is still 0.
        mHandler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * Binds the views, links the surface to a FrameRenderer, builds the battery blink animation
     * and connects the two check boxes to one-byte device commands.
     */
    void bindViews() {
        largeImage = (PhotoView) findViewById(R.id.large_image);
        batteryIcon = (ImageView) findViewById(R.id.dianchi);
        rootLayout = findViewById(R.id.LayoutRoot);
        fpsText = (TextView) findViewById(R.id.tv_fps);
        findViewById(R.id.BtnBrowse).setOnClickListener(this);
        findViewById(R.id.BtnBack).setOnClickListener(this);
        recButton = (Button) findViewById(R.id.BtnRec);
        recButton.setOnClickListener(this);
        shotButton = (TintStateImage) findViewById(R.id.BtnShot);
        shotButton.setOnClickListener(this);
        findViewById(R.id.BtnSetting).setOnClickListener(this);
        recTimeText = (TextView) findViewById(R.id.TvRecTime);
        previewSurface = (WFSurfaceView) findViewById(R.id.WfSurfaceView);
        previewImage = (WFImageView) findViewById(R.id.WfImageView);
        renderer = new FrameRenderer(previewSurface);
        previewSurface.setRenderer(renderer);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });
        topBanner = findViewById(R.id.LayoutTopBanner);
        // Fades from 0 to 1 over 400 ms and then reverses with no end, so one blink cycle takes
        // 800 ms.
        blinkAnimation = new AlphaAnimation(0, 1);
        blinkAnimation.setDuration(400);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        lightCheckBox = (CheckBox) findViewById(R.id.JT);
        motorCheckBox = (CheckBox) findViewById(R.id.MD);
        // The listener also runs when handleDeviceData calls setChecked and the state changes, so
        // a light change reported by the device sends the matching byte back.
        lightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    byte[] sendData = new byte[1];
                    sendData[0] = 102;
                    cameraController.send(sendData);
                    Toast.makeText(UfcActivity0.this, "开启灯光", Toast.LENGTH_SHORT).show();
                } else {
                    byte[] sendData = new byte[1];
                    sendData[0] = (byte) 153;
                    cameraController.send(sendData);
                }
            }
        });

        // Sends 0x11 when checked and 0x22 when unchecked, and shows a toast only for the checked
        // state.
        motorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    byte[] sendData = new byte[1];
                    sendData[0] = 0x11;
                    cameraController.send(sendData);
                    Toast.makeText(UfcActivity0.this, "开启马达", Toast.LENGTH_SHORT).show();
                } else {
                    byte[] sendData = new byte[1];
                    sendData[0] = 0x22;
                    cameraController.send(sendData);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Calling show first means any click brings the controls back and restarts the 10 s hide
        // countdown.
        show();
        switch (v.getId()) {
            case R.id.BtnBrowse:
                Intent browseIntent = new Intent(this, BrowseActivity.class);
                browseIntent.putExtra(UfcApp.deviceFlagKey, true);
                startActivity(browseIntent);
                break;
            case R.id.BtnBack:
                finish();
                break;
            case R.id.BtnCancel:
                settingPopup.dismiss();
                break;
            case R.id.BtnOk:
                // Valid input starts the chain: SSID, then password (294913), then Wi-Fi restart
                // (294914), which closes the popup.
                if (validateWifiInput()) {
                    requestUrl("http://" + UfcApp.deviceIp + ":8001/goform/Wifissid?ssid=" + Uri.encode(ssid), 294913);
                }
                break;
            case R.id.BtnRec:
                // Recording and snapshots are ignored until the player reports a video frame.
                if (!player.hasVideoFrame()) break;
                toggleRecording();
                break;
            case R.id.BtnShot:
                if (!player.hasVideoFrame()) break;
                takeSnapshot();
                break;
            case R.id.BtnSetting:
                // Each time the popup opens, it starts with the last known SSID and empty password
                // fields.
                ssidEdit.setText(ssid);
                newPwdEdit.setText("");
                confirmPwdEdit.setText("");
                settingPopup.showAtLocation(previewSurface, Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Asks the player to save the current frame as a timestamped JPEG under app.rootDir and blocks
     * repeat presses for 1 s.
     */
    private void takeSnapshot() {
        vibrate();
        shotButton.setEnabled(false);
        final String path = app.rootDir + MediaUtils.getTimestampCompact() + ".jpg";
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shotButton.setEnabled(true);
                // By now the stream has written the picture, so the scan can index it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(path)));
                sendBroadcast(intent);
            }
        }, 1000);
        player.requestSnapshot(path);
        // The toast below is shown without waiting for the snapshot result.
        Toast.makeText(this, "图片保存成功.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the recording state, tells the device over the socket and starts or stops the player's
     * MP4 recording; the button is disabled for 1 s against double presses.
     */
    private void toggleRecording() {
        show();
        vibrate();
        recButton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recButton.setEnabled(true);
            }
        }, 1000);
        // The flag is flipped before the branch, so the branch runs for the new state; the tick
        // handler reads the same flag to drive the timer display.
        recording = !recording;

        if (recording) {
            byte[] sendData = new byte[1];
            sendData[0] = (byte) 170;
            cameraController.send(sendData);
            String fileName = app.rootDir + MediaUtils.getTimestampCompact();
            player.startRecording(fileName + ".mp4");
            // A .thm snapshot is requested alongside each new recording, named with its own
            // timestamp call.
            player.requestSnapshot(app.rootDir + MediaUtils.getTimestampCompact() + ".thm");
        } else {
            byte[] sendData = new byte[1];
            sendData[0] = (byte) 85;
            cameraController.send(sendData);
            player.stopRecording();
            // Restores the idle icon at once, without waiting for the next tick.
            recButton.setBackgroundResource(R.drawable.video_n0);
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(30);
    }

    /**
     * Releases resources in order: the device is told to stop recording, the socket is closed, the
     * timers and renderer are released, and the player is detached, stopped, closed and destroyed
     * before the modules are uninitialised.
     */
    @Override
    protected void onDestroy() {
        if (recording) {
            byte[] sendData = new byte[1];
            sendData[0] = (byte) 85;
            // This is the same byte toggleRecording sends when it stops recording.
            cameraController.send(sendData);
        }
        cameraController.close();
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (renderer != null) {
            renderer.release();
        }
        // The image view is detached before the player session is torn down.
        previewImage.detachFrom(player);
        player.removeListener(this);
        player.stopRecording();
        player.closeConnection();
        player.destroySession();
        CameraStreamer.uninitModules();
        if (tickTimer != null) {
            if (tickTask != null)
                tickTask.cancel();
            tickTimer.cancel();
            tickTimer = null;
        }
        // Drops the pending hide and password request, which would touch the closed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Decodes one status frame: bytes 0 to 2 are summed into a one-byte checksum compared with
     * byte 3, and bits of byte 1 drive the UI.
     */
    private void handleDeviceData(byte[] receiveData) {
        // The sum wraps to a byte. For {0x00, 0x05, 0x00, 0x05} the sum 0x05 matches byte 3; any
        // mismatch drops the whole frame.
        byte checksum = (byte) (receiveData[0] + receiveData[1] + receiveData[2]);
        if (checksum != receiveData[3]) {
            return;
        }
        System.out.println("receiveData byte[1]=0x" + Integer.toHexString(receiveData[1]));
        // 最低位1为拍照
        int photo = (receiveData[1] >> 0) & 1;
        if (photo == 1) {
            takeSnapshot();
        }
        // 第二低位1为录像
        int video = (receiveData[1] >> 1) & 1;
        // Every frame with this bit set flips recording once more, so two such frames in a row
        // start and then stop it.
        if (video == 1) {
            toggleRecording();
        }
        // 第三低位1为开灯
        int light = (receiveData[1] >> 2) & 1;
        if (light == 1) {
            lightCheckBox.setChecked(true);
        } else if (light == 0) {
            lightCheckBox.setChecked(false);
        }
        // 第四低位1为电量不足
        int power = (receiveData[1] >> 3) & 1;
        // The blink is restarted on each low-battery frame, and the icon is hidden again when a
        // frame arrives without the bit.
        if (power == 1) {
            Toast.makeText(UfcActivity0.this, "电池电量不足!", Toast.LENGTH_SHORT)
                    .show();
            batteryIcon.clearAnimation();
            batteryIcon.startAnimation(blinkAnimation);
            batteryIcon.setVisibility(View.VISIBLE);
        } else {
            batteryIcon.clearAnimation();
            batteryIcon.setVisibility(View.GONE);
        }
        // 第五低位为1,开始显示全屏图片
        int displayLargeImage = (receiveData[1] >> 4) & 1;
        if (displayLargeImage == 1) {
            // The bitmap is copied only when the view first becomes visible, so the picture stays
            // frozen while later frames keep the bit set.
            if (largeImage.getVisibility() != View.VISIBLE) {
                largeImage.setVisibility(View.VISIBLE);
                largeImage.setImageBitmap(previewImage.getLastFrame());
            }

        } else {
            largeImage.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the battery blink; it resumes only when the next low-battery frame arrives.
        batteryIcon.clearAnimation();
    }

    /**
     * Inflates the Wi-Fi settings layout into a popup window and keeps references to its three
     * fields.
     */
    void setupWifiDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.wifi_setting, null);
        settingPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        settingPopup.setOutsideTouchable(false);
        // A focusable popup lets its EditTexts take keyboard input; outside touches do not dismiss
        // it.
        settingPopup.setFocusable(true);
        ssidEdit = (EditText) view.findViewById(R.id.EtSsid);
        newPwdEdit = (EditText) view.findViewById(R.id.EtNewPwd);
        confirmPwdEdit = (EditText) view.findViewById(R.id.EtConfirmPwd);
        view.findViewById(R.id.BtnOk).setOnClickListener(this);
        view.findViewById(R.id.BtnCancel).setOnClickListener(this);

    }

    /**
     * Checks the popup fields and copies them into ssid and wifiPassword, which the request chain
     * reads; nothing is stored unless every check passes.
     */
    private boolean validateWifiInput() {
        String newpwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        String ssidtext = ssidEdit.getText().toString().trim();

        // Length is measured after trimming: "cam1" passes, while "cam" or a 17-character name
        // fails.
        if (ssidtext.length() < 4 || ssidtext.length() > 16) {
            Toast.makeText(this, "SSID must be at least 4 characters and a maximum of 16 characters", Toast.LENGTH_LONG).show();
            return false;
        }

        if (newpwd.length() < 4 || confirmPwd.length() < 4 || newpwd.length() > 16 || confirmPwd.length() > 16) {
            Toast.makeText(this, "Passwords must be at least 4 characters and a maximum of 16 characters", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!newpwd.equals(confirmPwd)) {
            Toast.makeText(this, "Passwords don't match", Toast.LENGTH_LONG).show();
            return false;
        }

        // trim only removes leading and trailing spaces, so this rejects spaces inside the values.
        if (ssidtext.contains(" ") || newpwd.contains(" ") || confirmPwd.contains(" ")) {
            Toast.makeText(this, "Cannot contain spaces", Toast.LENGTH_LONG).show();
            return false;
        }
        wifiPassword = newpwd;
        ssid = ssidtext;

        return true;
    }

    //http请求，结果以 replyWhat 发回 mHandler
    private void requestUrl(String url, final int replyWhat) {
        // The request runs on a new thread so the UI thread never blocks; its result comes back
        // only as a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL urlPath = new URL(url);
                    connection = (HttpURLConnection) urlPath.openConnection();

                    //设置请求的方式
                    connection.setRequestMethod("GET");
                    //设置请求的时间
                    connection.setConnectTimeout(5000);
                    // The connect and read limits are each 5000 ms, so a silent device yields
                    // "ERROR" after about 5 s at each stage.
                    connection.setReadTimeout(5000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = connection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "utf-8"));

                        // Only the first line of the body is passed on, and the handler looks for
                        // "success" in it.
                        String line = br.readLine();
                        Message message = Message.obtain();
                        message.what = replyWhat;
                        message.obj = line;
                        mHandler.sendMessage(message);
                        inStream.close();
                        br.close();
                    } else {
                        Message message = Message.obtain();
                        message.what = replyWhat;
                        // A non-200 status and any exception are both reported as "ERROR", so the
                        // handler's success check fails in both cases.
                        message.obj = "ERROR";
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = replyWhat;
                    message.obj = "ERROR";
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on every path, including after an exception.
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Runs on the Timer thread and only posts msgTick, leaving the view work to mHandler.
     */
    class TickTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(msgTick);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector turns a single tap anywhere into toggleControls; the event still
        // goes on to the default handling.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Stores the new video size and posts msgResize, so the surface update runs in mHandler.
     */
    @Override
    public void onResolutionChanged(int width, int height) {
        /*
         * handles video resolution change notification posted from the player.
         */
        videoWidth = width;
        videoHeight = height;
        mHandler.sendEmptyMessage(msgResize);
    }

    @Override
    public void onDataReceived(int type, byte[] data, int len) {
        // Only the first data callback decides the preview path: type 8 switches the display to
        // previewImage, and the check is not repeated afterwards.
        if (frameHandled == false) {
            frameHandled = true;
            if (type == 8) {
                gotMjpegType = true;
                Message msg = mHandler.obtainMessage();
                msg.what = msgStreamReady;
                mHandler.sendMessage(msg);
            } else {
                gotMjpegType = false;
            }
        }
        // Type 1 data holds an IPv4 address in bytes 4 to 7 and a port in bytes 8 and 9, low byte
        // first.
        if (type == 1) {
            if (data == null || data.length < len)
                return;
            // With data[8] = 0x90 and data[9] = 0x1F, the port is 0x1F90 = 8080; the & 0xff masks
            // stop negative bytes from sign-extending.
            int port = ((data[9] & 0xff) << 8) | (data[8] & 0xff);
            String ipText = String.format("http://%d.%d.%d.%d:%d/1/mjpeg",
                    data[4] & 0xff, data[5] & 0xff, data[6] & 0xff,
                    data[7] & 0xff, port);
            Message msg = mHandler.obtainMessage();
            msg.what = msgIpAddress;
            msg.obj = ipText;
            // The handler only logs this URL.
            mHandler.sendMessage(msg);
        }
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleControls();
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Switches the controls between shown and hidden, based on controlsVisible.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Slides the banner and battery icon back in and fades the check boxes in, but only when they
     * were hidden; every call re-arms the 10 s hide.
     */
    private void show() {
        if (!controlsVisible) {
            ObjectAnimator.ofFloat(topBanner, "translationY", -bannerHeight, 0).start();
            ObjectAnimator.ofFloat(batteryIcon, "translationY", -bannerHeight, 0).start();
            ObjectAnimator.ofFloat(lightCheckBox, "alpha", 0, 1).start();
            ObjectAnimator.ofFloat(motorCheckBox, "alpha", 0, 1).start();
        }
        controlsVisible = true;
        // Removing the pending message first keeps a single hide countdown instead of stacking
        // several.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * Animates the controls out without checking controlsVisible, then cancels any pending hide.
     */
    private void hide() {
        ObjectAnimator.ofFloat(topBanner, "translationY", 0, -bannerHeight).start();
        ObjectAnimator.ofFloat(batteryIcon, "translationY", 0, -bannerHeight).start();
        ObjectAnimator.ofFloat(lightCheckBox, "alpha", 1, 0).start();
        ObjectAnimator.ofFloat(motorCheckBox, "alpha", 1, 0).start();
        mHandler.removeMessages(0);
        controlsVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen shows the controls and starts a new 10 s countdown.
        show();
    }
}
