/*
 * Runs the live camera screen. It opens the device stream through CameraStreamer, sends one-byte
 * commands to the device through the TcpClient singleton, and turns streamer callbacks, device key
 * events, HTTP replies and timer ticks into messages on mHandler, which makes every view change. A
 * 500 ms timer drives the recording blink and clock. Snapshots rotate through four thumbnail slots
 * backed by numbered .tmp files. Those thumbnails can be double-tapped to open a viewer, or
 * long-pressed and dragged away to delete them. A popup sends a new SSID, then a password, then a
 * restart request to the device over HTTP.
 */
package com.melbelio.FindCam.activity;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.CameraStreamer;
import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.FindCam.stream.NetUtils;
import com.melbelio.FindCam.stream.TcpClient;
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

public class UfcActivity extends AppCompatActivity implements OnClickListener
, KeyEventListener, StreamListener{
	/**
	 * Message codes that mHandler switches on. Streamer callbacks and the refresh timer post these
	 * codes from other threads, so the view changes happen where the handler runs.
	 */
	final int msgPlayTick = 33554435;
	final int msgVideoSize = 67108865;
	final int msgStreamStart = 67108867;
	final int msgStreamStop = 67108869;
	final int msgStreamError = 67108870;
	final int msgAvIp = 67108868;

	TintStateImage recButton = null;
	TintStateImage shotButton = null;
	TintStateImage pauseButton = null;
	/**
	 * Ring of four thumbnail slots. picIndex is the slot the next snapshot fills, and it wraps
	 * from 3 back to 0.
	 */
	TintStateImage[] picButtons = new TintStateImage[4];
	int picIndex = 0;
	/**
	 * Slot touched by the current press, from 0 to 3, or -1 when no thumbnail slot is involved;
	 * both the touch and drag listeners read it.
	 */
	int dragIndex=-1;
	WFImageView imageView = null;
	WFSurfaceView surfaceView = null;
	private PhotoView largeImage;
	CameraStreamer streamPlayer =null;
	private FrameRenderer renderer = null;
	private boolean streamStarted = false;
	private boolean gotMjpegType = false;
	private boolean videoLocked = false;
	/**
	 * Filled in bindViews with the image view's minimum, medium and maximum scales; the zoom key
	 * cycles zoomIndex over these three entries.
	 */
	private float[] zoomLevels = new float[3];
	private int zoomIndex = 0;
	UfcApp app;
	/**
	 * Both start true so that the first programmatic check of a box sends its command without a
	 * toast; after that first check, every user check shows one.
	 */
	private boolean lightHintPending = true, motionHintPending = true;
	boolean recording = false;
	int videoWidth = 0, videoHeight = 0;

	/**
	 * Counts 500 ms refresh ticks while recording; the clock shows recTicks*500 ms.
	 */
	int recTicks = 0;
	TextView recTimeText;
	boolean recBlinkState = false;
	private Timer autoHideTimer;

	private View topBanner, rightBanner;
	/**
	 * Measured once after the first layout and 0 until then, so a hide before layout slides the
	 * banner by nothing.
	 */
	private int topBannerWidth = 0, rightBannerWidth = 0;
    private boolean controlsVisible = true;
	private AlphaAnimation blinkAnimation;
	private ImageView batteryIcon;
	private boolean pendingStart = false;
	private int pendingCount = 0;
	private CheckBox lightCheck, motionCheck;
	private TcpClient deviceController = null;
    private long downTime=0;                      //保存Button开始按下的时间
    /**
     * Two taps on the same thumbnail whose downs are less than this many milliseconds apart count
     * as a double tap.
     */
    private final int doubleTapInterval = 200;
	private int mCount = 0;  			  //点击次数
	private long firstTapTime = 0;        //first点击时间
	private long secondTapTime = 0;       //second点击时间
	View rootLayout;
	private TextView fpsText;

	/**
	 * Runs on the Timer thread, so it only posts msgPlayTick and leaves the view work to mHandler.
	 */
	class RefreshTask extends TimerTask{
		public void run(){
			mHandler.sendEmptyMessage(msgPlayTick);
		}
	}
	Timer refreshTimer;
	RefreshTask refreshTask;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (UfcApp)this.getApplication();
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ufc);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// bindViews has to run before the streamer is created, because it builds the renderer that
		// create() receives.
		bindViews();
		setupBannerListeners();
		initWifiSettingPopup();

		streamPlayer = new CameraStreamer();
		// Paired with uninitModules in onDestroy.
		CameraStreamer.initModules();
		streamPlayer.addListener(this);
		streamPlayer.create(renderer);
		streamPlayer.setNetProperty("rtsp_transport", "udp");

		// The stream is opened only when Wi-Fi is up and NetUtils judges the network to be the
		// camera's; otherwise the screen stays without video and the Rec and Shot buttons ignore
		// clicks.
		if(NetUtils.isWifiConnected(UfcApp.getContext())){
			if(NetUtils.isCameraNetwork(UfcApp.getContext()))streamPlayer.openConnection("http://"+app.deviceIp+"/ch1");
		}

		refreshTimer = new Timer();
	    refreshTask  = new RefreshTask();
	    // First tick at once, then every 500 ms, until onDestroy cancels both the task and the
	    // timer.
	    refreshTimer.schedule(refreshTask, 0, 500);//每500ms重复执行

		deviceController = TcpClient.getInstance();
		// Battery and lamp state are read once from the controller here. Later battery changes
		// arrive through onKeyEvent.
		if (deviceController.isBatteryLow() == 1) {
			batteryIcon.setVisibility(View.VISIBLE);
		} else {
			batteryIcon.setVisibility(View.INVISIBLE);
		}
		// Checking the box fires its listener, which sends the lamp-on byte; lightHintPending
		// keeps that first toast away.
		if (deviceController.getLampState() == 1) {
			lightCheck.setChecked(true);
		} else {
			lightCheck.setChecked(false);
		}
		turnOnLight();
	}

	/**
	 * Skipped for the devType30W device type. Otherwise it sends the same byte as checking the
	 * lamp box and marks the box checked, so the listener may send that byte a second time.
	 */
	private void turnOnLight(){
		if (app.devTypeDefault == app.devType30W){
			return;
		}
		byte[] cmd = { 0x66 };
		deviceController.send(cmd);
		lightCheck.setChecked(true);
	}

	/**
	 * Each layout listener removes itself on its first call, so each banner width is recorded only
	 * once.
	 */
	private void setupBannerListeners() {
		if (topBanner != null) {
			topBanner.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							topBanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							topBannerWidth = topBanner.getWidth();
						}
					});
		}
		// Schedules the first auto-hide: message 0 makes mHandler call hide() after 10 s unless
		// show() reschedules it.
		mHandler.sendEmptyMessageDelayed(0, 10000);
		if (rightBanner != null) {
			rightBanner.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							rightBanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							rightBannerWidth = rightBanner.getWidth();
							System.out.println("mRightBannerWidth="+rightBannerWidth);
						}
					});
		}

	}

	void bindViews(){
		largeImage = (PhotoView) this.findViewById(R.id.large_image);
		batteryIcon = (ImageView) this.findViewById(R.id.dianchi);
		rootLayout = findViewById(R.id.LayoutRoot);
		fpsText = (TextView) findViewById(R.id.tv_fps);
		findViewById(R.id.BtnBack).setOnClickListener(this);
		findViewById(R.id.BtnCompare).setOnClickListener(this);
		findViewById(R.id.BtnPicLib).setOnClickListener(this);
		findViewById(R.id.BtnSetting).setOnClickListener(this);
		recButton = (TintStateImage)findViewById(R.id.BtnRec);
		recButton.setOnClickListener(this);
		shotButton = (TintStateImage)findViewById(R.id.BtnShot);
		shotButton.setOnClickListener(this);
		pauseButton = (TintStateImage)findViewById(R.id.BtnPause);
		pauseButton.setOnClickListener(this);
		picButtons[0] = (TintStateImage)findViewById(R.id.Pic1);
		picButtons[1] = (TintStateImage)findViewById(R.id.Pic2);
		picButtons[2] = (TintStateImage)findViewById(R.id.Pic3);
		picButtons[3] = (TintStateImage)findViewById(R.id.Pic4);
		// Every slot gets the same touch and drag listener; the view id tells them which slot is
		// meant.
		for(int i=0;i<4;i++){
			picButtons[i].setOnTouchListener(picTouchListener);
			picButtons[i].setOnDragListener(picDragListener);
		}
		recTimeText = (TextView)findViewById(R.id.TvRecTime);
		surfaceView = (WFSurfaceView) findViewById(R.id.WfSurfaceView);
		imageView = (WFImageView) findViewById(R.id.WfImageView);
		renderer = new FrameRenderer(surfaceView);
		surfaceView.setRenderer(renderer);
		imageView.setScaleType(ScaleType.FIT_XY);
		// A long press on the video toggles the banners between shown and hidden.
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				toggleControls();
				return true;
			}
		});
		// These scales are read when the view is bound, so later changes to the view's scale
		// limits do not reach zoomLevels.
		zoomLevels[0] = imageView.getMinimumScale();
		zoomLevels[1] = imageView.getMediumScale();
		zoomLevels[2] = imageView.getMaximumScale();

		topBanner = findViewById(R.id.LayoutTopBanner);
		rightBanner = findViewById(R.id.LayoutRightBanner);


		// Fades from 0 to 1 and back every 400 ms without end; it is used only for the low-battery
		// icon.
		blinkAnimation = new AlphaAnimation(0, 1);
		blinkAnimation.setDuration(400);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		lightCheck = (CheckBox)this.findViewById(R.id.JT);
		motionCheck = (CheckBox)this.findViewById(R.id.MD);
		// Checking sends one command byte and unchecking sends another; only the check toasts, and
		// only after the first check.
		lightCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					byte[] cmd = { 0x66 };
					deviceController.send(cmd);
					if(!lightHintPending)Toast.makeText(UfcActivity.this, "开启灯光",
								Toast.LENGTH_SHORT).show();
					lightHintPending = false;
					}else {
					byte[] cmd = { (byte) 0x99 };
					deviceController.send(cmd);
				}
			}
		});

		motionCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unlike the lamp listener, this one returns when there is no controller.
				if(deviceController==null) return;
				if(isChecked){
				byte[] cmd = { 0x11};
				deviceController.send(cmd);
				if(!motionHintPending)Toast.makeText(UfcActivity.this, "开启马达",
    							Toast.LENGTH_SHORT).show();
    			motionHintPending = false;
				}else {
				byte[] cmd = { 0x22};
				deviceController.send(cmd);
				}
			}
		});

		// Both boxes start hidden; show() and hide() still animate their alpha.
		lightCheck.setVisibility(View.INVISIBLE);
		motionCheck.setVisibility(View.INVISIBLE);
	}

	/**
	 * Deletes the snapshot in slot dragIndex and packs the remaining files down. Example: with
	 * 0.tmp, 1.tmp and 2.tmp present and slot 1 dragged away, 1.tmp is deleted, 2.tmp becomes
	 * 1.tmp, slots 0 and 1 are reloaded, slots 2 and 3 are cleared, and picIndex ends at 2.
	 */
	protected void deleteDraggedPic() {
		int i = dragIndex;
		if(i < 0) return;
		BitmapDrawable bd = (BitmapDrawable)picButtons[i].getDrawable();
		Bitmap bitmap = bd.getBitmap();
	    if (bitmap != null && !bitmap.isRecycled())
	    {
	    	// The view drops the bitmap before it is recycled, so the view is never left drawing a
	    	// recycled bitmap.
	    	picButtons[i].setImageBitmap(null);
	    	bitmap.recycle();
	    	System.out.println("DRAG, recycle, delete:"+i);
	    }
	    System.gc();
	    String fname = app.snapDir + i + ".tmp";
		File f = new File(fname);
		try{
			f.delete();
		}catch(Exception ex){}
		// shift the remaining snapshots down by one slot
		while (++i < 4) {
			String srcName = app.snapDir + i + ".tmp";
			File srcFile = new File(srcName);
			// A missing higher file is skipped, so a gap in the numbering is never copied down.
			if (!srcFile.exists()) continue;
			String dstName = app.snapDir + (i - 1) + ".tmp";
			srcFile.renameTo(new File(dstName));
		}
		// Rebuilds the thumbnails from disk, and picIndex ends one past the last filled slot, or
		// at 0 if all four are filled.
		picIndex = 0;
		for (i = 0; i < 4; i++) {
			String thumbName = app.snapDir + i + ".tmp";
			if (app.fileExists(thumbName)) {
				try {
					Bitmap thumb = BitmapFactory.decodeFile(thumbName, createSampleOptions(2));
					picButtons[picIndex].setImageBitmap(thumb);
					picIndex++;
					if (picIndex >= 4) picIndex = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				picButtons[i].setImageBitmap(null);
			}
		}
	}

	@Override public void onClick(View v) {
		// Any click restarts the 10 s auto-hide countdown.
		show();
		switch(v.getId()) {
		case R.id.BtnBack:
			finish();
			break;
		case R.id.BtnRec:
			// Recording and snapshots are ignored until the streamer reports a video frame.
			if(!streamPlayer.hasVideoFrame())return;
			toggleRecord();
			break;
		case R.id.BtnShot:
			if(!streamPlayer.hasVideoFrame())return;
			takeSnapshot();
			break;
		case R.id.BtnPause:
			togglePause();
			break;
		case R.id.BtnPicLib:
			startActivity(new Intent(this, BrowseSelActivity.class));
			break;
		case R.id.BtnCompare:
			startActivity(new Intent(this, Browse4Pics.class));
			break;
		case R.id.BtnSetting:
			// Refills the popup with the last known SSID and blank password fields each time it
			// opens.
			ssidInput.setText(ssid);
			newPwdInput.setText("");
			confirmPwdInput.setText("");
			wifiSettingPopup.showAtLocation(surfaceView, Gravity.CENTER, 0, 0);
			break;
		case R.id.Pic1:
			break;
		case R.id.Pic2:
			break;
		case R.id.Pic3:
			break;
		case R.id.Pic4:
			break;
		case R.id.BtnOk:
			// Starts the Wi-Fi chain. The SSID request replies as 294913, and only a reply
			// containing "success" leads on to the password request.
			if(validateWifiInput()) sendHttpGet("http://" + UfcApp.deviceIp + ":8001/goform/Wifissid?ssid=" + Uri.encode(ssid), 294913);
			break;
		case R.id.BtnCancel:
			wifiSettingPopup.dismiss();
			break;
		default:break;
		}
	}
	/**
	 * A sample size of 2 decodes at half width and half height, which is a quarter of the pixels;
	 * it is used for every thumbnail.
	 */
	private BitmapFactory.Options createSampleOptions(int sampleSize){
		System.gc();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inSampleSize = sampleSize;
		return opt;
	}
	private void togglePause(){
		videoLocked = !videoLocked;
		// The locked state lives both here and in the streamer, so togglePause keeps both in step.
		streamPlayer.setMjpegPaused(videoLocked);
		if(videoLocked){
			pauseButton.setImageResource(R.drawable.ding_ge_lock);
		}else{
			pauseButton.setImageResource(R.drawable.ding_ge);
		}
	}

	/**
	 * Asks the streamer for a snapshot, then 500 ms later copies whatever path getSavePath()
	 * reports into rootDir under a timestamped .jpg name. It asks the media scanner to index the
	 * copy and shows the file in slot picIndex.
	 */
	private void takeSnapshot(){
		if(videoLocked){
			Toast.makeText(this, "视频定格中，不能拍照.", Toast.LENGTH_SHORT).show();
			return;
		}
		vibrate();
		// Disabled for the 500 ms delay, so a second request cannot start before the first one is
		// collected.
		shotButton.setEnabled(false);
		// The slot number is taken now. The delayed task reads picIndex again when it runs, and
		// the two agree unless another path changes picIndex within the 500 ms.
		String fname = app.snapDir + picIndex + ".tmp";
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	shotButton.setEnabled(true);
            	String actualPath = streamPlayer.getSavePath();
        		if(actualPath!=null){
        			String copyPath = app.rootDir+MediaUtils.getTimestampCompact()+ ".jpg";
        			app.copyFile(actualPath,copyPath);
        			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        			intent.setData(Uri.fromFile(new File(copyPath)));
        			sendBroadcast(intent);
        			try {
        				Bitmap bitmap = BitmapFactory.decodeFile(actualPath, createSampleOptions(2));
        				picButtons[picIndex].setImageBitmap(bitmap);
        				picIndex++;
        				if(picIndex>=4)picIndex = 0;
        			} catch (Exception e) { e.printStackTrace(); }
        		}
            }
        }, 500);
		// Requested after the delayed task is posted; the task does not wait for the file and
		// relies on the 500 ms gap. The success toast shows straight away, whatever the result.
		streamPlayer.requestSnapshot(fname);
		Toast.makeText(this, "图片保存成功.", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Flips the recording state. Starting turns on the lamp, sends the record-start byte, begins a
	 * timestamped .mp4 and requests a .thm snapshot. Stopping sends the stop byte and ends the
	 * file. The button is disabled for 1 s so quick repeats cannot flip it twice.
	 */
	private void toggleRecord(){
		show(); vibrate();
		recButton.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
            public void run() { recButton.setEnabled(true); }
        }, 1000);
		recording = !recording;
		if(recording){
			turnOnLight();
			byte[] cmd = { (byte) 0xAA };
			if(deviceController!=null)deviceController.send(cmd);
			String fname = app.rootDir + MediaUtils.getTimestampCompact();
			streamPlayer.startRecording(fname + ".mp4");
			streamPlayer.requestSnapshot(app.rootDir + MediaUtils.getTimestampCompact()+ ".thm");
		}else{
			byte[] cmd = { 0x55 };
			if(deviceController!=null)deviceController.send(cmd);
			streamPlayer.stopRecording();
			// The refresh tick sets this icon again on its next run; it is set here so the icon
			// changes at once.
			recButton.setImageResource(R.drawable.video_n);
		}
	}
	private void vibrate(){
		Vibrator vibrator = (Vibrator)this.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
	}
	@Override protected void onStart() {
		super.onStart();
		// Key events from the device reach this screen only while it is started; onStop removes
		// the listener again.
		deviceController.addListener(this);
	}
	@Override protected void onStop() {
		super.onStop();
		deviceController.removeListener(this);
	}
	@Override protected void onDestroy() {
		// Tells the device that recording stopped if the screen closes mid-recording; the
		// streamer's recording is stopped further down.
		if(recording){
			byte[] cmd = {0x55};
			if(deviceController!=null)deviceController.send(cmd);
		}
		if (autoHideTimer != null) autoHideTimer.cancel();
		if(renderer!=null)renderer.release();
		// The image view is detached before the connection closes and the session is destroyed.
		imageView.detachFrom(streamPlayer);
		streamPlayer.removeListener(this);
		streamPlayer.stopRecording();
		streamPlayer.closeConnection();
		streamPlayer.destroySession();
		CameraStreamer.uninitModules();
		if (refreshTimer != null) {
			if (refreshTask != null) refreshTask.cancel();
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// Drops pending auto-hide messages, replies and the delayed password request, so none of
		// them runs after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override protected void onPause() {
		super.onPause();
		batteryIcon.clearAnimation();
	}
	@Override public void onKeyEvent(Object sender, int what, int state) {
		switch(what){
		case TcpClient.KEY_SNAP:
			System.out.println("key, UfcActivity snapshot");
			// The snapshot key stops an ongoing recording and does not take a photo in the same
			// press.
			if(recording){
				toggleRecord();
				break;
			}
			takeSnapshot();
			break;
		case TcpClient.KEY_RECORD:
			System.out.println("key, UfcActivity record");
			toggleRecord();
			break;
		case TcpClient.KEY_ZOOM_IN:
			// Cycles 0, 1, 2, 0 over the minimum, medium and maximum scales.
			zoomIndex++;
			if(zoomIndex>2)zoomIndex=0;
			imageView.zoomTo(zoomLevels[zoomIndex], true);
			break;
		case TcpClient.KEY_CHANGE_PIC:
			startActivity(new Intent(this, Browse4Pics.class));
			break;
		case TcpClient.KEY_VIDEO_PAUSE:
			togglePause();
			break;
		case TcpClient.KEY_BATTERY_LOW:
			// battery state reported by the device
			if(1 == state) {
				Toast.makeText(this, "电池电量不足!", Toast.LENGTH_SHORT).show();
				batteryIcon.clearAnimation();
				batteryIcon.startAnimation(blinkAnimation);
				batteryIcon.setVisibility(View.VISIBLE);
			}else {
				batteryIcon.clearAnimation();
				batteryIcon.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	String ssid, password;
	PopupWindow wifiSettingPopup;
	EditText ssidInput, newPwdInput, confirmPwdInput;
	/**
	 * The popup takes focus so its text fields can be edited, and touches outside it do not
	 * dismiss it. Its OK and Cancel buttons share this activity's onClick.
	 */
	void initWifiSettingPopup() {
		View parent = this.getLayoutInflater().inflate(R.layout.wifi_setting, null);
		wifiSettingPopup = new PopupWindow(parent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wifiSettingPopup.setOutsideTouchable(false);
		wifiSettingPopup.setFocusable(true);
		ssidInput = (EditText) parent.findViewById(R.id.EtSsid);
		newPwdInput = (EditText) parent.findViewById(R.id.EtNewPwd);
		confirmPwdInput = (EditText) parent.findViewById(R.id.EtConfirmPwd);
		parent.findViewById(R.id.BtnOk).setOnClickListener(this);
		parent.findViewById(R.id.BtnCancel).setOnClickListener(this);
	}
	/**
	 * Checks the SSID and both password fields after trimming: each must be 4 to 16 characters,
	 * the passwords must match, and none may contain a space. Example: "my cam" passes the length
	 * test but fails the space test. Only a full pass stores ssid and password, which the handler
	 * reads later to build the requests.
	 */
	private boolean validateWifiInput() {
		String pwd = newPwdInput.getText().toString().trim();
		String confirmPwd = confirmPwdInput.getText().toString().trim();
		String ssidText = ssidInput.getText().toString().trim();
		if (ssidText.length() < 4 || ssidText.length() > 16) {
			Toast.makeText(this, "SSID must be at least 4 characters and a maximum of 16 characters", Toast.LENGTH_LONG).show();
			return false;
		}
		if (pwd.length() < 4 || confirmPwd.length() < 4 || pwd.length() > 16 || confirmPwd.length() > 16) {
			Toast.makeText(this, "Passwords must be at least 4 characters and a maximum of 16 characters", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!pwd.equals(confirmPwd)) {
			Toast.makeText(this, "Passwords don't match", Toast.LENGTH_LONG).show();
			return false;
		}
		if (ssidText.contains(" ") || pwd.contains(" ") || confirmPwd.contains(" ")) {
			Toast.makeText(this, "Cannot contain spaces", Toast.LENGTH_LONG).show();
			return false;
		}
		password = pwd;
		ssid = ssidText;
		return true;
	}


	/**
	 * Runs one GET on a new thread with 5 s connect and read timeouts. It posts the first line of
	 * a 200 response as msg.obj under replyWhat; any other status or any exception posts "ERROR"
	 * under the same code, so callers always get one reply.
	 */
	private void sendHttpGet(String url, int replyWhat) {
		new Thread(new Runnable() {
			@Override public void run() {
				HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						if(connection.getResponseCode() == 200){
							InputStream inputStream = connection.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
							String str = reader.readLine();
							Message msg = Message.obtain();
							msg.what = replyWhat;
							msg.obj = str;
							mHandler.sendMessage(msg);
							inputStream.close();
							reader.close();
						}else{
							Message msg = Message.obtain();
							msg.what = replyWhat;
							msg.obj="ERROR";
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = replyWhat;
						msg.obj="ERROR";
						mHandler.sendMessage(msg);
						e.printStackTrace();
					} finally {
						if(connection!=null)connection.disconnect();
					}
			}
		}).start();
	}
	
	/**
	 * Handles a press on a thumbnail. A down on an empty slot is consumed but starts no timing.
	 * Two downs less than doubleTapInterval apart open BrowseZoomPics. A move at least 500 ms
	 * after the down starts a drag of the slot.
	 */
	protected View.OnTouchListener picTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch ( event.getAction() ) {
		        case MotionEvent.ACTION_DOWN:
		        	dragIndex = -1;
		        	switch(v.getId())
		        	{
		        	case R.id.Pic1:
		        		dragIndex = 0;break;
		        	case R.id.Pic2:
		        		dragIndex = 1;break;
		        	case R.id.Pic3:
		        		dragIndex = 2;break;
		        	case R.id.Pic4:
		        		dragIndex = 3;break;
		        	}
		        	if(dragIndex < 0) {
			            // Returning true on the down is what makes later move and up events reach
			            // this listener.
			            return true;
		        	}
		            System.out.println("DRAG MotionEvent.ACTION_DOWN,mIndex_Pic="+picIndex);
					if(picButtons[dragIndex].getDrawable() == null)
					{
			            return true;
					}
		            mCount++;
		            // Example: downs at 1000 ms and 1150 ms are 150 ms apart and open the viewer.
		            // Downs at 1000 ms and 1300 ms are 300 ms apart, so 1300 becomes the new first
		            // tap and mCount returns to 1.
		            if(1 == mCount)
		            {
		            	firstTapTime = System.currentTimeMillis();
		            }
		            else if(2 == mCount)
		            {
		            	secondTapTime = System.currentTimeMillis();  
		            	//验证双击 
		            	if(secondTapTime - firstTapTime < doubleTapInterval){
			            	mCount = 0;
			            	firstTapTime = 0;
			            	System.out.println("DRAG, "+"CLICK_TYPE_DOUBLE");
				            Intent intent = new Intent(UfcActivity.this, BrowseZoomPics.class);
				            startActivity(intent); 
			            }
			            else
			            {
			            	//非时间间隔，相当于第三次单击 
			                //相当于第三次单击，需要赋值当前点击时间   
			            	firstTapTime = secondTapTime;
			                mCount = 1;  
			            }
		            	secondTapTime = 0;
		            }
		            downTime=event.getEventTime();
		            return true;
		        case MotionEvent.ACTION_UP:
		            // Clearing downTime on release means a later move cannot start a drag left
		            // over from this press.
		            downTime = 0;
		            break;
		        case MotionEvent.ACTION_MOVE:
		            long timeSpan=event.getEventTime()-downTime; 
		            System.out.println("DRAG, timeSpan="+timeSpan);
		            // The drag starts only on a move. A finger held still for 500 ms starts
		            // nothing until it moves, and downTime is zeroed so the drag starts once per
		            // press.
		            if(timeSpan>=500&&downTime>0)
		            {
		            	System.out.println("DRAG, "+"long press");
		            	downTime = 0;
						BitmapDrawable bd = (BitmapDrawable)picButtons[dragIndex].getDrawable();
						if(bd == null)
						{
				            return true;
						}
						if(bd.getBitmap() == null)
						{
				            return true;
						}
		        //开始 
		        v.startDrag(null, new View.DragShadowBuilder(v), v, 0);
		        // Dims the source thumbnail; exit, drop and end events bring it back to full
		        // alpha.
		        v.setAlpha(0.5f); 
		            }
		            break;

		        default:
		            break;
		    }
		    return false;
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Returns true for every event, so all four thumbnails keep receiving the events of the drag.
	 */
	View.OnDragListener picDragListener = new View.OnDragListener()
	{
		@Override
		public boolean onDrag(View v, DragEvent e)
		{
			//根据拖放event的行为获取相关信息 
			if(v == null || e == null) return true;
			if(dragIndex < 0) return true;
			BitmapDrawable bd = (BitmapDrawable)picButtons[dragIndex].getDrawable();
			Bitmap bitmap = bd.getBitmap();
			if(bitmap == null) return true;
			switch (e.getAction())
			{
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					v.setAlpha(1);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					v.setAlpha(1);
					// the end reaches all four thumbnails and carries no position: a drop that no
					// thumbnail took is a drag away, and deletes one picture
					if(!e.getResult())
					{
						deleteDraggedPic();
						// Resetting dragIndex makes the other thumbnails, which get the same end
						// event, return at the dragIndex check, so only one picture is deleted.
						dragIndex = -1;
						System.out.println("DRAG, "+"ACTION_DRAG_ENDED delete");
					}
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					break;
				case DragEvent.ACTION_DROP:
					v.setAlpha(1);
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * Built with no Looper argument while the activity is constructed, so it runs on the main
	 * thread. Every view change from timers, streamer callbacks and HTTP threads goes through
	 * here.
	 */
	Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch(msg.what) {
			// Auto-hide timeout. The restart request's reply is also posted under 0, so it hides
			// the banners as well.
			case 0:
				hide();
				break;
			case 294915:
				fpsText.setText((String)msg.obj);
				break;
			case 294916:
				Toast.makeText(getApplicationContext(), "重新连接", Toast.LENGTH_SHORT).show();
				break;
			case 294917:
				Toast.makeText(getApplicationContext(), "断开连接", Toast.LENGTH_SHORT).show();
				break;
			// An MJPEG stream shows on the image view; the surface view is hidden and the image
			// view is attached to the streamer.
			case msgStreamStart:
				imageView.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.GONE);
				imageView.attachTo(streamPlayer);
				break;
			case msgStreamStop:
				break;
			case msgVideoSize:
				surfaceView.setVisibility(View.VISIBLE);
				streamPlayer.sendControlMessage();
				Log.i("TAG","WHAT_UPDATE_STREAM_INFO");
				break;
			case msgStreamError:
				break;
			case msgAvIp:
				String url=(String)msg.obj;
				if (url==null) break;
				Log.i("TAG","WHAT_GET_AV_IP_MSG");
				break;
			case 294913:
				// reply to the SSID request, the password is sent next
				String ssidRes = (String)msg.obj;
				if(ssidRes.contains("success")){
					final String passwdUrl = "http://" + UfcApp.deviceIp + ":8001/goform/Wifipasswd?passwd="+Uri.encode(password);
					// The password request waits 1 s after the SSID reply.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							sendHttpGet(passwdUrl, 294914);
						}
					}, 1000);
				}else Toast.makeText(UfcActivity.this, "Setting error.", Toast.LENGTH_SHORT).show();
				break;
			case 294914:
				// reply to the password request, the Wi-Fi is restarted next
				String pwdRes = (String)msg.obj;
				if(pwdRes.contains("success")){
					if(wifiSettingPopup.isShowing()){
						wifiSettingPopup.dismiss();
					}
					Toast.makeText(UfcActivity.this, "Success!please restart this app.", Toast.LENGTH_SHORT).show();
							String restartUrl = "http://" + UfcApp.deviceIp + ":8001/goform/Wifirestart";
							// After a successful password request, the device is asked to restart
							// its Wi-Fi.
							sendHttpGet(restartUrl, 0);
				}else Toast.makeText(UfcActivity.this, "Setting error.", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				String wifiSsidRes = (String)msg.obj;
				// On failure this resends the SSID request, which leads back into the 294913 step.
				if(wifiSsidRes.contains("success")){
					if(wifiSettingPopup.isShowing()){
						wifiSettingPopup.dismiss();
					}
					Toast.makeText(UfcActivity.this, "Success!please reconnect Wifi and restart this app.", Toast.LENGTH_SHORT).show();
				}else{
					String ssidUrl= "http://" + UfcApp.deviceIp + ":8001/goform/Wifissid?ssid=" + Uri.encode(ssid);
					sendHttpGet(ssidUrl,  294913);
				}
				break;
			case 6:
				Log.i("TAG","IOCTRL_TYPE_SET_SOFT_AP_INFO_RESP");
				break;
			case 1152:
			{
				// soft AP info reported by the device as raw bytes
				WifiInfo2 wifiInfo = new WifiInfo2((byte[])msg.obj);
				String rawText = new String((byte[])msg.obj);
				Log.i("TAG", "SSID="+wifiInfo.getSsid()+"  "+rawText);
				ssid = wifiInfo.getSsid();
				ssidInput.setText(ssid);
				password = wifiInfo.getPassword();
			}
				break;
			case msgPlayTick:
				// Each 500 ms tick swaps the record icon and advances the clock. Example: at
				// recTicks = 7 the clock shows 3500 ms, formatted as 00:00:03 in GMT so the time
				// zone adds no offset.
				if(recording){
					recBlinkState = !recBlinkState;
					if(recBlinkState){
						recButton.setImageResource(R.drawable.video_n);
					}else{
						recButton.setImageResource(R.drawable.video_p);
					}
					long millis = recTicks*500;
					recTicks++;
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
					recTimeText.setText(formatter.format(millis));
				}else{
					recButton.setImageResource(R.drawable.video_n);
					recTicks = 0;
					recTimeText.setText("00:00:00");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Called by the streamer; the size is stored, and mHandler makes the view and streamer
	 * changes.
	 */
	@Override public void onResolutionChanged(int width,int height){
		videoWidth = width;
		videoHeight = height;
		mHandler.sendEmptyMessage(msgVideoSize);
	}
	@Override public void onDataReceived(int type, byte[] data, int length) {
		// streamStarted is never cleared in this class, so only the first packet decides the
		// stream type. Type 8 switches the display to the image view.
		if(!streamStarted){
			streamStarted = true;
			if(type==8){
				gotMjpegType = true;
				Message msg = mHandler.obtainMessage();
				msg.what = msgStreamStart;
				mHandler.sendMessage(msg);
			}else {
				gotMjpegType = false;
			}
		}
		if(type==1&&data!=null&&data.length>=length){
			// Bytes 4 to 7 are the IPv4 octets and bytes 8 to 9 the port, low byte first, each
			// masked with 0xFF so a byte such as (byte)0xC0 reads as 192. Example: data[8]=0x90
			// and data[9]=0x1F give port 0x1F90, which is 8080.
			int port = (data[9] & 0xFF) << 8 | (data[8] & 0xFF);
			String url = String.format("http://%d.%d.%d.%d:%d/1/mjpeg",
					data[4] & 0xFF, data[5] & 0xFF,
					data[6] & 0xFF, data[7] & 0xFF,
					port);
			Message msg=mHandler.obtainMessage();
			msg.what=msgAvIp;
			msg.obj=url;
			mHandler.sendMessage(msg);
		}
	}
	private void toggleControls() {
		if (controlsVisible) {
			hide();
		} else {
			show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		show();
	}

	/**
	 * Slides the banner and battery icon back in and fades the check boxes in, but only when they
	 * are hidden. The auto-hide countdown restarts every time, so each call keeps the controls up
	 * for another 10 s.
	 */
	private void show() {
		if (!controlsVisible) {
			ObjectAnimator.ofFloat(topBanner, "translationX", -topBannerWidth, 0).start();
			ObjectAnimator.ofFloat(batteryIcon, "translationX", -topBannerWidth, 0).start();
			ObjectAnimator.ofFloat(lightCheck, "alpha", 0.f, 1.f).start();
			ObjectAnimator.ofFloat(motionCheck, "alpha", 0.f, 1.f).start();
		}
		controlsVisible = true;
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 10000);
	}

	/**
	 * Always runs its animations, even when the controls are already hidden. It also cancels the
	 * pending auto-hide, so nothing hides again until show() schedules a new one.
	 */
	private void hide() {
		ObjectAnimator.ofFloat(topBanner, "translationX", 0, -topBannerWidth).start();
		ObjectAnimator.ofFloat(batteryIcon, "translationX", 0, -topBannerWidth).start();
		ObjectAnimator.ofFloat(lightCheck, "alpha", 1.f, 0.f).start();
		ObjectAnimator.ofFloat(motionCheck, "alpha", 1.f, 0.f).start();
		mHandler.removeMessages(0);
		controlsVisible = false;
	}
}
