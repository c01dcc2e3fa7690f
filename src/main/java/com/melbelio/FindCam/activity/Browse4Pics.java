/*
 * Full-screen viewer that lays four pictures out in a two-by-two grid, each a quarter of the
 * display, with a sliding left banner that hides itself ten seconds after it was last shown.
 * onCreate decodes up to four paths from the "fileLists" extra or, when none are given, the first
 * four .tmp files found in UfcApp.snapDir. While alive, the activity is registered with the
 * TcpClient singleton as a KeyEventListener, and a KEY_CHANGE_PIC key closes it. onDestroy
 * unregisters it and clears the pending hide message.
 */
package com.melbelio.FindCam.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.TcpClient;
import com.melbelio.qiaozhi2.R;

import java.io.File;
import java.util.ArrayList;

public class Browse4Pics extends AppCompatActivity implements View.OnClickListener, KeyEventListener {

	public static boolean visible = true;
	UfcApp app;

	private final int imageCount = 4;
	private final String tmpExt = "tmp";
	private final String imageExt = "jpg";
	private final String videoType = "video";
	private GestureDetector gestureDetector = null;
	private View bannerView = null;
	private int bannerOffset = 0;
	private boolean bannerShown = true;
	private int[] imageIndexes = new int[imageCount];
	private PhotoView[] imageViews = new PhotoView[imageCount];

	int screenWidth = 0;
	int screenHeight = 0;
	boolean backLocked = false;
	boolean paused = false;
	String fileType = "tmp";
	/**
	 * Set only when no file list was passed in.
	 */
	private String defaultDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_4pics);

		app = (UfcApp) this.getApplication();

		gestureDetector = new GestureDetector(this, new TapListener());

		findViews();

		measureScreen();

		resizeImages(false);

		System.out.println("lm mRealWidth=" + screenWidth + ", mRealHeight=" + screenHeight + ", convertDpToPixel(120)="
				+ dpToPx(120));


		mHandler.sendEmptyMessageDelayed(0, 10000);

		Intent intent = getIntent();
		ArrayList<String> fileLists;
		fileLists = intent == null ? null : intent.getStringArrayListExtra("fileLists");

		if(fileLists != null && fileLists.size() > 0) {
			loadImages(fileLists);
		}
		else {
			defaultDir = UfcApp.snapDir;
			// listFiles gives null for a missing or unreadable directory, and loadTmpFiles then
			// returns leaving all four views unset.
			loadTmpFiles(new File(defaultDir));
		}

		// Registered once views exist; paired with removeListener in onDestroy.
		TcpClient.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcpClient.getInstance().removeListener(this);
		// Clears a pending auto-hide so it cannot animate the banner of a destroyed activity.
		mHandler.removeMessages(0);
	}

	/**
	 * Halves both dimensions; a 1920x1080 display gives four 960x540 views.
	 */
	void resizeImages(boolean isAni) {
		int h = screenHeight / 2;
		int w = screenWidth / 2;
		for(int i = 0; i < imageCount; i++) {
			imageIndexes[i] = -1;
			ViewGroup.LayoutParams lp = imageViews[i].getLayoutParams();
			lp.width = w;
			lp.height = h;
			imageViews[i].setLayoutParams(lp);
		}
	}

	void measureScreen() {
		bannerOffset = dpToPx(108);

		try {
			Display display = this.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			if(Build.VERSION.SDK_INT >= 17) {
				Point size = new Point();
				display.getRealSize(size);
				screenWidth = size.x;
				screenHeight = size.y;
			}
			else if(Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 14) {
				java.lang.reflect.Method mGetRawH = Display.class.getMethod(
						"getRawHeight");
				java.lang.reflect.Method mGetRawW = Display.class.getMethod(
						"getRawWidth");
				screenWidth = (Integer) mGetRawW.invoke(display);
				screenHeight = (Integer) mGetRawH.invoke(display);
			}
			else {
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private int dpToPx(int dp){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int)(dp * displayMetrics.density);
		return px;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			toggleBanner();
			return super.onSingleTapUp(e);
		}
	}

	/*
	 * Hides the banner when message 0 arrives.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					hide();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Only KEY_CHANGE_PIC is acted on; other key codes, the source and the event type are ignored.
	 */
	@Override
	public void onKeyEvent(Object evSrc, int keyCode, int eventType) {
		switch(keyCode) {
			// This key code closes the viewer
			case TcpClient.KEY_CHANGE_PIC:
				finish();
				break;
		}
	}

	private void toggleBanner() {
		if(bannerShown)
			hide();
		else
			show();
	}

	void findViews() {
		bannerView = findViewById(R.id.LayoutLeftBanner);
		imageViews[0] = (PhotoView) findViewById(R.id.large_image1);
		imageViews[1] = (PhotoView) findViewById(R.id.large_image2);
		imageViews[2] = (PhotoView) findViewById(R.id.large_image3);
		imageViews[3] = (PhotoView) findViewById(R.id.large_image4);

		for(int i = 0; i < imageCount; i++) {
			imageViews[i].setOnClickListener(this);
		}
		findViewById(R.id.BtnBack).setOnClickListener(this);
	}

	/**
	 * Returns the suffix from the last dot, dot included, or empty when there is none; "a.b.TMP"
	 * gives ".TMP" and ".tmp" gives the whole name.
	 */
	public String getFileExtension(File f) {
		String ext = "";
		String fileName = f.getName();
		int dot = fileName.lastIndexOf('.');
		if(dot >= 0)
			ext = fileName.substring(dot, fileName.length());
		return ext;
	}

	/**
	 * Fills views in list order, at most four; a path that does not decode leaves its view unset
	 * but still advances to the next one.
	 */
	private void loadImages(ArrayList<String> fileLists) {

		int i = 0;
		for(String path : fileLists) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if(bitmap != null) {
				imageViews[i].setImageBitmap(bitmap);
			}

			i++;
			if(i >= imageCount)
				break;
		}

	}

	/*
	 * 加载屏幕截屏的图像
	 */
	public void loadTmpFiles(File path) {
		// Shows only regular files whose extension is .tmp in any case, and only while fileType is
		// "tmp"; unlike loadImages, skipped entries use no slot. Order follows File.listFiles,
		// which is not guaranteed to be sorted.
		File[] listFiles = path.listFiles();
		if(listFiles == null)
			return;
		int i = 0;
		for(File file : listFiles) {
			if(i >= imageCount)
				break;
			if(!file.isFile())
				continue;

			String fileExt = getFileExtension(file);
			if(!(fileType.equals("tmp") && fileExt.equalsIgnoreCase("." + tmpExt))) {
				continue;
			}

			long fileSize = file.length();
			String stringSize = "";
			// Below 1 MiB the size is in KB, otherwise MB; 1536 bytes gives 1.5KB and 3145728
			// bytes gives 3.0MB.
			if(fileSize < 1024 * 1024)
				stringSize = String.format("%.1fKB", (float) fileSize / 1024.0f);
			else
				stringSize = String.format("%.1fMB", (float) fileSize / (1024f * 1024.0f));


			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if(bitmap != null) {
				imageViews[i].setImageBitmap(bitmap);
			}

			i++;
		}
	}

/**
 * Animates back in only when hidden, but always restarts the ten-second auto-hide.
 */
private void show() {
	if(!bannerShown) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(bannerView, "translationX", -bannerOffset, 0);
		animator.start();
	}
	bannerShown = true;
	mHandler.removeMessages(0);
	mHandler.sendEmptyMessageDelayed(0, 10000);
}

	/**
	 * Slides out and cancels any pending auto-hide.
	 */
	private void hide() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(bannerView, "translationX", 0, -bannerOffset);
		animator.start();
		mHandler.removeMessages(0);
		bannerShown = false;
	}

	/**
	 * Any of the four images toggles the banner; the back button finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.BtnBack:
				finish();
				break;
			case R.id.large_image1:
			case R.id.large_image2:
			case R.id.large_image3:
			case R.id.large_image4:
				toggleBanner();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if(backLocked)
			return;
		super.onBackPressed();
	}

	/**
	 * Re-shows the banner and restarts its timer on every return to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

}
