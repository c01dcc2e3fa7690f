/*
 * Full-screen viewer that shows two pictures side by side, each half the display width and the
 * full height, with a left banner that slides off screen. onCreate wires the views, measures the
 * real display size, sizes the two PhotoViews and decodes up to two paths from the "fileLists"
 * intent extra. A bundled raw picture chosen by the static UfcApp.caseIndex and casePictureIndex
 * then replaces the second image. Banner state lives in bannerShown and is driven by show, hide
 * and a Handler whose message 0 hides it ten seconds after it was last shown. The library button
 * opens CaseDBActivity, and onActivityResult repeats the raw-picture lookup with whatever
 * selection is set when it returns.
 */
package com.melbelio.FindCam.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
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
import com.melbelio.qiaozhi2.R;

import java.util.ArrayList;

public class Browse2Pics extends AppCompatActivity implements View.OnClickListener {

	public static boolean visible = true;
	UfcApp app;

	private final int imageCount = 2;
	private final String tmpExt = "tmp";
	private final String imageExt = "jpg";
	private final String videoType = "video";
	private GestureDetector gestureDetector = null;
	private View bannerView = null;
	/**
	 * Pixel distance the banner slides left when hidden, set from 108 dp in measureScreen; at
	 * density 2.0 that is 216 px.
	 */
	private int bannerOffset = 0;
	/**
	 * Starts true because the banner is on screen when the layout is inflated; show animates only
	 * when this is false.
	 */
	private boolean bannerShown = true;
	private int[] imageIndexes = new int[imageCount];
	private PhotoView[] imageViews = new PhotoView[imageCount];

	/**
	 * Real display size in pixels, filled by measureScreen; if measuring throws, both stay 0 and
	 * resizeImages gives the views zero size.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	boolean backLocked = false;
	boolean paused = false;
	String fileType = "tmp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_2pics);

		app = (UfcApp) this.getApplication();


		gestureDetector = new GestureDetector(this, new TapListener());

		// findViews must run before resizeImages, which reads and sets layout params on the views
		// it stores.
		findViews();

		// Must precede resizeImages so the halves come from the measured size rather than the
		// initial zeros.
		measureScreen();

		resizeImages(false);

		System.out.println("lm mRealWidth=" + screenWidth + ", mRealHeight=" + screenHeight + ", convertDpToPixel(120)="
				+ dpToPx(120));



		// First auto-hide; onResume calls show, which removes this message and posts a fresh
		// ten-second one.
		mHandler.sendEmptyMessageDelayed(0, 10000);

		Intent intent = getIntent();
		ArrayList<String> fileLists;
		// With a null intent or no extra, no file is decoded and the case picture lookup in
		// loadImages is not reached either.
		fileLists = intent == null ? null : intent.getStringArrayListExtra("fileLists");

		if(fileLists != null && fileLists.size() > 0) {
			loadImages(fileLists);
		}

	}

	/**
	 * Marks every slot index -1 and gives each view half the width and the full height; a
	 * 1920x1080 display yields two 960x1080 views.
	 */
	void resizeImages(boolean isAni) {
		int h = screenHeight;
		int w = screenWidth / 2;
		for(int i = 0; i < imageCount; i++) {
			imageIndexes[i] = -1;
			ViewGroup.LayoutParams lp = imageViews[i].getLayoutParams();
			lp.width = w;
			lp.height = h;
			imageViews[i].setLayoutParams(lp);
		}
	}

	/**
	 * Picks the size source by API level: getRealSize from 17 up, which counts the area under
	 * system bars; getRawWidth and getRawHeight found by reflection on 14 to 16; DisplayMetrics
	 * below 14. Any exception, such as a reflected method not being found, is printed and leaves
	 * the sizes as they were.
	 */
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

	/**
	 * Multiplies by the display density and truncates toward zero; 108 dp at density 1.5 is 162
	 * px, and 120 dp at 2.75 is 330 px.
	 */
	private int dpToPx(int dp){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int)(dp * displayMetrics.density);
		return px;
	}

	/**
	 * The activity gets only touches that no view under the finger consumed; the detector sees
	 * them first and the default handling still runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Toggles the banner on each single tap that reaches the activity and returns the superclass
	 * result, which is false.
	 */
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

		// The no-argument Handler is bound to the Looper of the thread that builds the activity,
		// the main thread, so hide runs there; other message codes are ignored.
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

	private void toggleBanner() {
		if(bannerShown)
			hide();
		else
			show();
	}

	/**
	 * Registers the activity as click listener on both images and both buttons; onClick then
	 * dispatches by view id.
	 */
	void findViews() {
		bannerView = findViewById(R.id.LayoutLeftBanner);
		imageViews[0] = (PhotoView) findViewById(R.id.large_image1);
		imageViews[1] = (PhotoView) findViewById(R.id.large_image2);

		for(int i = 0; i < imageCount; i++) {
			imageViews[i].setOnClickListener(this);
		}
		findViewById(R.id.BtnBack).setOnClickListener(this);
		findViewById(R.id.BtnLibPic).setOnClickListener(this);
	}

	/**
	 * Decodes paths in list order into view 0 then view 1 and stops after two. A path that fails
	 * to decode still uses up its slot, so with a bad path then a good one, the first view stays
	 * unset and the second shows the good file.
	 */
	private void loadImages(ArrayList<String> fileLists) {

		int i = 0;
		for(String path : fileLists) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if(bitmap != null) {
				imageViews[i].setImageBitmap(bitmap);
			}

			i++;
			if(i >= 2)
				break;
		}

		// When both caseIndex and casePictureIndex are set, the matching bundled picture replaces the
		// second image.
		if (UfcApp.caseIndex > -1 && UfcApp.casePictureIndex > -1) {
			// Stays -1 when caseIndex is outside 0 to 8 or casePictureIndex is past the end of that group's
			// table. The check below then skips the replacement.
			int rawRes = -1;
			switch(UfcApp.caseIndex)
			{
				case 0:
					rawRes = caseRawRes1(UfcApp.casePictureIndex);
					break;
				case 1:
					rawRes = caseRawRes2(UfcApp.casePictureIndex);
					break;
				case 2:
					rawRes = caseRawRes3(UfcApp.casePictureIndex);
					break;
				case 3:
					rawRes = caseRawRes4(UfcApp.casePictureIndex);
					break;
				case 4:
					rawRes = caseRawRes5(UfcApp.casePictureIndex);
					break;
				case 5:
					rawRes = caseRawRes6(UfcApp.casePictureIndex);
					break;
				case 6:
					rawRes = caseRawRes7(UfcApp.casePictureIndex);
					break;
				case 7:
					rawRes = caseRawRes8(UfcApp.casePictureIndex);
					break;
				case 8:
					rawRes = caseRawRes9(UfcApp.casePictureIndex);
					break;
				default:
					break;
			}
			// Resource ids from R are positive, so this separates a found picture from the -1
			// default.
			if(rawRes>0) {
				// The cast requires the raw resource to load as a BitmapDrawable; the result
				// overrides any file already decoded into the second view.
				BitmapDrawable resDrawable = (BitmapDrawable) this.getResources().getDrawable(rawRes);
				Bitmap bmpBackground = resDrawable.getBitmap();
				if (bmpBackground != null) {
					imageViews[1].setImageBitmap(bmpBackground);
				}
			}
		}

	}


	/**
	 * Animates from -bannerOffset back to 0 only when hidden, but always restarts the ten-second
	 * auto-hide, so each call extends the visible time.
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
	 * Slides from 0 to -bannerOffset and drops any pending auto-hide so the timer cannot fire
	 * after the banner is already away.
	 */
	private void hide() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(bannerView, "translationX", 0, -bannerOffset);
		animator.start();
		mHandler.removeMessages(0);
		bannerShown = false;
	}

	/**
	 * Runs when an activity started for a result returns, without checking requestCode or
	 * resultCode. E.g. caseIndex 2 with casePictureIndex 10 resolves through caseRawRes3 to c3_11
	 * and fills the second view; casePictureIndex 11 gives -1 and the view keeps its picture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int rawRes = -1;
		if (UfcApp.caseIndex > -1 && UfcApp.casePictureIndex > -1) {

			System.out.println("nSel_index_casedb=" + UfcApp.caseIndex + ", nSel_postion=" + UfcApp.casePictureIndex);

			if (UfcApp.caseIndex > -1 && UfcApp.casePictureIndex > -1) {
				switch(UfcApp.caseIndex)
				{
					case 0:
						rawRes = caseRawRes1(UfcApp.casePictureIndex);
						break;
					case 1:
						rawRes = caseRawRes2(UfcApp.casePictureIndex);
						break;
					case 2:
						rawRes = caseRawRes3(UfcApp.casePictureIndex);
						break;
					case 3:
						rawRes = caseRawRes4(UfcApp.casePictureIndex);
						break;
					case 4:
						rawRes = caseRawRes5(UfcApp.casePictureIndex);
						break;
					case 5:
						rawRes = caseRawRes6(UfcApp.casePictureIndex);
						break;
					case 6:
						rawRes = caseRawRes7(UfcApp.casePictureIndex);
						break;
					case 7:
						rawRes = caseRawRes8(UfcApp.casePictureIndex);
						break;
					case 8:
						rawRes = caseRawRes9(UfcApp.casePictureIndex);
						break;
					default:
						break;
				}
				if(rawRes>0) {
					BitmapDrawable resDrawable = (BitmapDrawable) this.getResources().getDrawable(rawRes);
					Bitmap bmpBackground = resDrawable.getBitmap();
					if (bmpBackground != null) {
						imageViews[1].setImageBitmap(bmpBackground);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.BtnBack:
				finish();
				break;
			// Request code 0; onActivityResult reacts to any returning result.
			case R.id.BtnLibPic:
				Intent intent = new Intent(Browse2Pics.this, CaseDBActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.large_image1:
			case R.id.large_image2:
				toggleBanner();
				break;
		}
	}

	/**
	 * While backLocked is true the back key is swallowed.
	 */
	@Override
	public void onBackPressed() {
		if(backLocked)
			return;
		super.onBackPressed();
	}

	/**
	 * Brings the banner back if it was hidden and restarts the auto-hide each time the activity
	 * comes to the foreground.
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

	/**
	 * Maps a zero-based picture position in group one to its raw resource: 0 to 6 give c1_1 to
	 * c1_7, anything else -1.
	 */
	int caseRawRes1(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c1_1; break;
			case 1:
				rawRes = R.raw.c1_2; break;
			case 2:
				rawRes = R.raw.c1_3; break;
			case 3:
				rawRes = R.raw.c1_4; break;
			case 4:
				rawRes = R.raw.c1_5; break;
			case 5:
				rawRes = R.raw.c1_6; break;
			case 6:
				rawRes = R.raw.c1_7; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group two: positions 0 to 6 give c2_1 to c2_7, others -1.
	 */
	int caseRawRes2(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c2_1; break;
			case 1:
				rawRes = R.raw.c2_2; break;
			case 2:
				rawRes = R.raw.c2_3; break;
			case 3:
				rawRes = R.raw.c2_4; break;
			case 4:
				rawRes = R.raw.c2_5; break;
			case 5:
				rawRes = R.raw.c2_6; break;
			case 6:
				rawRes = R.raw.c2_7; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group three has eleven pictures: positions 0 to 10 give c3_1 to c3_11, others -1.
	 */
	int caseRawRes3(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c3_1; break;
			case 1:
				rawRes = R.raw.c3_2; break;
			case 2:
				rawRes = R.raw.c3_3; break;
			case 3:
				rawRes = R.raw.c3_4; break;
			case 4:
				rawRes = R.raw.c3_5; break;
			case 5:
				rawRes = R.raw.c3_6; break;
			case 6:
				rawRes = R.raw.c3_7; break;
			case 7:
				rawRes = R.raw.c3_8; break;
			case 8:
				rawRes = R.raw.c3_9; break;
			case 9:
				rawRes = R.raw.c3_10; break;
			case 10:
				rawRes = R.raw.c3_11; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group four: positions 0 to 3, others -1.
	 */
	int caseRawRes4(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c4_1; break;
			case 1:
				rawRes = R.raw.c4_2; break;
			case 2:
				rawRes = R.raw.c4_3; break;
			case 3:
				rawRes = R.raw.c4_4; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group five: positions 0 to 5, others -1.
	 */
	int caseRawRes5(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c5_1; break;
			case 1:
				rawRes = R.raw.c5_2; break;
			case 2:
				rawRes = R.raw.c5_3; break;
			case 3:
				rawRes = R.raw.c5_4; break;
			case 4:
				rawRes = R.raw.c5_5; break;
			case 5:
				rawRes = R.raw.c5_6; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group six: positions 0 to 5, others -1.
	 */
	int caseRawRes6(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c6_1; break;
			case 1:
				rawRes = R.raw.c6_2; break;
			case 2:
				rawRes = R.raw.c6_3; break;
			case 3:
				rawRes = R.raw.c6_4; break;
			case 4:
				rawRes = R.raw.c6_5; break;
			case 5:
				rawRes = R.raw.c6_6; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group seven: positions 0 to 3, others -1.
	 */
	int caseRawRes7(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c7_1; break;
			case 1:
				rawRes = R.raw.c7_2; break;
			case 2:
				rawRes = R.raw.c7_3; break;
			case 3:
				rawRes = R.raw.c7_4; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group eight has a single picture; only position 0 resolves.
	 */
	int caseRawRes8(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c8_1; break;
			default:
				break;
		}
		return rawRes;
	}

	/**
	 * Group nine: positions 0 to 4, others -1.
	 */
	int caseRawRes9(int nSel_postion) {
		int rawRes = -1;
		switch(nSel_postion) {
			case 0:
				rawRes = R.raw.c9_1; break;
			case 1:
				rawRes = R.raw.c9_2; break;
			case 2:
				rawRes = R.raw.c9_3; break;
			case 3:
				rawRes = R.raw.c9_4; break;
			case 4:
				rawRes = R.raw.c9_5; break;
			default:
				break;
		}
		return rawRes;
	}
}
