/*
 * Lists snapshot files from UfcApp.snapDir in a grid and shows the selected one enlarged in a
 * zoomable PhotoView beside it. onCreate sizes the large view from the real screen size. loadFiles
 * then fills the shared static FileEntry.allEntries list, which the grid adapter, the tap listener
 * and mHandler all index by position. Showing an image always goes through mHandler with what 1
 * and arg1 set to a list position, and the handler decodes that file on the main thread. The save
 * button copies up to four numbered .tmp snapshots into rootDir as timestamped .jpg files and asks
 * the media scanner to index them.
 */
package com.melbelio.FindCam.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.melbelio.FindCam.base.UfcApp;
import com.melbelio.FindCam.stream.FileEntry;
import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.qiaozhi2.R;

import java.io.File;
import java.lang.reflect.Method;

public class BrowseZoomPics extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Chooses the filtering branch in loadFiles and, together with isFirstLoad, whether a grid tap
	 * updates the large view; being static, its value outlives this activity instance.
	 */
	public static boolean sIsGridMode = true;
	UfcApp app;
	private GridView gridView;
	private PhotoAdapter photoAdapter;

	/**
	 * Number of large PhotoViews; initViews fills index 0 only and then loops over this count to
	 * attach click listeners.
	 */
	private final int defaultCount = 1;
	/**
	 * These suffix strings are compared with getFileSuffix output after a dot is prepended, so
	 * "tmp" matches ".tmp" in any letter case.
	 */
	private final String tmpFileType = "tmp";
	private final String jpgFileType = "jpg";
	private final String videoFileType = "video";

	/**
	 * Set to snapDir in onCreate and passed to loadFiles as the folder to scan.
	 */
	private String currentDir;
	private GestureDetector gestureDetector = null;
	private View rightBanner = null;
	private PhotoView[] photoViews = new PhotoView[defaultCount];

	private Button btnSaveSnap;

	/**
	 * Full physical screen size in pixels, filled by initScreenSize; both stay 0 if that lookup
	 * throws.
	 */
	int realWidth = 0;
	int realHeight = 0;
	/**
	 * Multiplies by the display density and truncates; for example 120 dp gives 180 px at density
	 * 1.5 and 315 px at density 2.625.
	 */
	private int convertDpToPixel(int nSize) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float logicalDensity = displayMetrics.density;  
		float px = nSize * logicalDensity;  
		return (int)px;
	}
	/**
	 * While true, grid taps refresh the grid and show the tapped image, the selection tick is
	 * drawn, and the back key is ignored.
	 */
	boolean isFirstLoad = true;
	/**
	 * Selects which files loadFiles keeps in grid mode: tmpFileType keeps .tmp files,
	 * videoFileType keeps .mp4 and .avi files, and any other value keeps nothing.
	 */
	String fileFilter = tmpFileType;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nPos = msg.arg1;
			FileEntry entry;
			switch (msg.what) {
				case 1:
					// The position must still be valid in the current list; get throws otherwise.
					entry = FileEntry.allEntries.get(nPos);
					if (entry != null) {
						// 本地图片
						Bitmap bitmap = BitmapFactory.decodeFile(entry.path);
						// decodeFile returns null for a file it cannot decode, and passing null
						// clears the large view rather than failing.
						photoViews[0].setImageBitmap(bitmap);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉Activity上面的状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_zoompics);

		app = (UfcApp) getApplication();
		gestureDetector = new GestureDetector(this, new GestureListener());
		// initViews must run first because resizePhotoView reads the layout params of
		// photoViews[0], and initScreenSize must run before resizePhotoView because the width is
		// derived from realWidth.
		initViews();

		initScreenSize();
		resizePhotoView(false);
		System.out.println("qz mRealWidth="+realWidth
				+", mRealHeight="+realHeight
				+", convertDpToPixel(120)="+convertDpToPixel(120));

		mHandler.sendEmptyMessageDelayed(0, 10*1000);

		// The adapter is built with the application object as its context, so its inflater comes
		// from that context.
		photoAdapter = new PhotoAdapter(app);
		currentDir = UfcApp.snapDir;

		// The list is filled before the adapter is attached, so the grid's first layout already
		// sees every kept entry.
		loadFiles(new File(currentDir));
		gridView.setAdapter(photoAdapter);


	}
	/**
	 * Looks up the platform dimension status_bar_height in the android package;
	 * getDimensionPixelSize throws if no such resource is found.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int result = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height","dimen","android"));
		return result;
	}
	/**
	 * Makes the large view as tall as the screen and as wide as what remains after 120 dp, the
	 * status bar height and 2 more pixels; for example realWidth 1920, density 2 and a 48 px
	 * status bar give 1920 - 240 - 48 - 2 = 1630.
	 */
	void resizePhotoView(boolean bDebug) {
		ViewGroup.LayoutParams params = photoViews[0].getLayoutParams();
		int statusBarHeight = getStatusBarHeight(this);
		params.width = realWidth - convertDpToPixel(120) - statusBarHeight - 2;
		params.height = realHeight;
		photoViews[0].setLayoutParams(params);
	}
	/**
	 * Picks how to read the full display size by API level: getRealSize from 17 on, getRawWidth
	 * and getRawHeight through reflection from 14 to 16, and the plain metrics below 14. Any
	 * exception is printed and leaves the earlier values, which are 0 on the first call.
	 */
	void initScreenSize() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			// getRealSize includes the areas taken by system bars, unlike the size reported by
			// getMetrics.
			if(Build.VERSION.SDK_INT>=17){
				Point size = new Point();
				display.getRealSize(size);
				realWidth  = size.x;
				realHeight = size.y;
			}
			else if(Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 14) {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				realWidth = (Integer) mGetRawW.invoke(display);
				realHeight = (Integer) mGetRawH.invoke(display);
			}
			else {
				realWidth = displayMetrics.widthPixels;
				realHeight = displayMetrics.heightPixels;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	void initViews() {
		((Button) findViewById(R.id.BtnBack)).setOnClickListener(this);
		btnSaveSnap = (Button) findViewById(R.id.BtnSaveSnap);

		rightBanner = findViewById(R.id.LayoutRightBanner);

		// Only this one PhotoView exists; tapping it reaches onClick, where its id falls to the
		// default case.
		photoViews[0] = (PhotoView) findViewById(R.id.large_image1);
		for (int i = 0; i < defaultCount; i++)
		{
			photoViews[i].setOnClickListener(this);
		}

		btnSaveSnap.setOnClickListener(this);

		// 设置gridView
		gridView = (GridView) findViewById(R.id.GridView);
		// A tap marks the tapped entry as the single checked entry. Then, in grid mode on first
		// load, it redraws the grid so the tick moves and asks mHandler to show that file large.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileEntry entry = FileEntry.allEntries.get(position);

				int total = FileEntry.allEntries.size();
				// The checked flag is a single-selection marker: after a tap, exactly one
				// entry has it set.
				for (int i = 0; i < total; i++) {
					FileEntry tEntry = FileEntry.allEntries.get(i);
					if (i == position)
						tEntry.checked = true;
					else
						tEntry.checked = false;
				}


				// notifyDataSetChanged makes getView run again so the tick follows the checked
				// flag; the large image is loaded by a message, the same path loadFiles uses.
				if (sIsGridMode && isFirstLoad) {
					photoAdapter.notifyDataSetChanged();
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;			// 位置
					msg.arg2 = entry.checked?1:0;		// 标识
					mHandler.sendMessage(msg);
				}
			}
		});
		// Returning true consumes the long press, so it does nothing and does not also fire a
		// click.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id)
			{
				return true;
			}
		});
	}

	/**
	 * 获取File的后缀名
	 */
	public String getFileSuffix(File file) {
		String name = file.getName();
		int pos, scanned;
		int nLen = name.length();
		// Scans backwards to the last dot; scanned never exceeds nLen, so it stops at the same
		// point as pos >= 0. For "0.tmp" the loop stops at pos 1 and ".tmp" is returned with its
		// dot, "a.b.jpg" gives ".jpg", and a name without a dot ends with pos -1.
		for (pos = nLen-1, scanned = 0; pos >= 0 && scanned < nLen; pos --, scanned ++) {
			if (name.charAt(pos) == '.')
				break;
		}
		// 没有后缀名
		if (pos < 0)
			return "";
		// A trailing dot yields "." and a name that starts with its only dot, such as ".hidden",
		// yields the whole name.
		return name.substring(pos, name.length());
	}

	// 加载目录下所有的图片
	public void loadFiles(File file) {
		// 清空
		FileEntry.allEntries.clear();
		// 获取File下的所有文件
		File[] flist = file.listFiles();
		// 目录不存在或无法读取
		if (flist == null)
			return;
		// flag starts at 1 and drops to 0 at the first .tmp file kept in grid mode. That file,
		// which is at position 0, is the only one checked, and it triggers the display message
		// after the loop.
		int flag = 1;
		for (File f : flist) {
			if (f.isFile()) {// 若是文件
				String fileType = getFileSuffix(f);// 文件类型
				// List mode keeps only .tmp files and marks none of them as checked.
				if (sIsGridMode == false) {
					if (fileType.equalsIgnoreCase("."+tmpFileType))
					{
						long sizeBytes = f.length();
						String sizeString;
						// Sizes under 1 MiB are shown in KB with one decimal and larger ones in
						// MB; 1536 bytes gives 1.5KB and 3145728 bytes gives 3.0MB.
						if (sizeBytes < 1024 * 1024) {
							sizeString = String.format("%.1fKB", (float) sizeBytes / 1024.0f);
						} else {
							sizeString = String.format("%.1fMB", (float) sizeBytes / (1024.0f * 1024.0f));
						}
						FileEntry entry = new FileEntry();
						entry.fileName = f.getName();
						entry.sizeText = sizeString;
						entry.path = f.getAbsolutePath();
						if (fileType.equalsIgnoreCase("."+tmpFileType))
							entry.isVideo = false;
						else
							entry.isVideo = true;
						FileEntry.allEntries.add(entry);
					}

				} else {
					// In grid mode fileFilter picks the branch; only the .tmp branch can set the
					// checked marker and trigger the display message.
					if (fileFilter.equals(tmpFileType)) {
						if (fileType.equalsIgnoreCase("."+tmpFileType)) {
							long sizeBytes = f.length();
							String sizeString;
							if (sizeBytes < 1024 * 1024) {
								sizeString = String.format("%.1fKB", (float) sizeBytes / 1024.0f);
							} else {
								sizeString = String.format("%.1fMB", (float) sizeBytes / (1024.0f * 1024.0f));
							}
							FileEntry entry = new FileEntry();
							entry.fileName = f.getName();
							entry.sizeText = sizeString;
							entry.path = f.getAbsolutePath();
							entry.isVideo = false;
							if (flag == 1) {
								entry.checked = true;
								flag = 0;
							}
							FileEntry.allEntries.add(entry);
						}
					} else if (fileFilter.equals(videoFileType)) {
						if (fileType.equalsIgnoreCase(".mp4") || fileType.equalsIgnoreCase(".avi")) {
							long sizeBytes = f.length();
							String sizeString;
							if (sizeBytes < 1024 * 1024) {
								sizeString = String.format("%.1fKB", (float) sizeBytes / 1024.0f);
							} else {
								sizeString = String.format("%.1fMB", (float) sizeBytes / (1024.0f * 1024.0f));
							}
							FileEntry entry = new FileEntry();
							entry.fileName = f.getName();
							entry.sizeText = sizeString;
							entry.path = f.getAbsolutePath();
							// isVideo true makes the adapter look for a .thm thumbnail next to the
							// file.
							entry.isVideo = true;
							FileEntry.allEntries.add(entry);
						}
					}
				}
			}
		}

		// Shows position 0, the first kept .tmp file, in the large view; when no .tmp file was
		// found nothing is sent and the large view is left unchanged.
		if (flag == 0) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = 0;	// 位置
			msg.arg2 = 1;	// 标识
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.BtnBack: {
				finish();
				break;
			}
			case R.id.BtnSaveSnap: {
				// Tries the fixed names 0.tmp to 3.tmp in snapDir; paths are built by plain
				// concatenation, so snapDir and rootDir must end with a separator. Missing files
				// are skipped, and the toast shows even when none existed.
				for (int index = 0; index < 4; index++) {
					String sSrcName = UfcApp.snapDir + index + "." + tmpFileType;
					if (UfcApp.fileExists(sSrcName)) {
						// The index suffix keeps the copies apart when they share one timestamp.
						String sDstName = UfcApp.rootDir + MediaUtils.getTimestampCompact() + "_" + index + "." + jpgFileType;
						UfcApp.copyFile(sSrcName, sDstName);
						// 添加图片到相册
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(new File(sDstName));
						intent.setData(uri);
						BrowseZoomPics.this.sendBroadcast(intent);// 这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
					}
				}
				Toast.makeText(this, "图片保存成功.", Toast.LENGTH_SHORT).show();
			}
				break;
			default: {
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While isFirstLoad is true the back key does nothing, and BtnBack is the way out.
		if (isFirstLoad)
			return;
		super.onBackPressed();
	}

	/**
	 * onSingleTapUp returns the default result, so taps seen by the detector trigger no action
	 * here.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			return super.onSingleTapUp(ev);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	@Override
	protected void onRestart() {
		super.onRestart();

		return;
	}

	/**
	 * 自定义adapter
	 */
	public class PhotoAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public PhotoAdapter(Context mContext) {
			this.mContext = mContext;
			this.mInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileEntry entry = FileEntry.allEntries.get(position);

			View itemView;
			if (convertView == null) {
				itemView = mInflater.inflate(R.layout.browse_grid_item_4pic, null);
			} else {
				itemView = convertView;
			}
			ImageView thumb = (ImageView) itemView.findViewById(R.id.ImgThumb);
			ImageView selBack = (ImageView) itemView.findViewById(R.id.iv_selected_back);
			ImageView selImage = (ImageView) itemView.findViewById(R.id.iv_selected);

			if (entry.isVideo) {
				// Swaps the last three characters of the path for "thm", so "/x/clip.mp4" becomes
				// "/x/clip.thm"; that file is the thumbnail if it decodes, else the default
				// drawable.
				String thumbPath = entry.path.substring(0, entry.path.length()-3) + "thm";
				Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
				if (bitmap != null) {
					thumb.setImageBitmap(bitmap);
				} else {
					thumb.setImageResource(R.drawable.videothumb);
				}
			} else {
				// Image thumbnails come from MediaUtils.createThumbnail on the file itself, and
				// the same fallback drawable covers a failed result.
				Bitmap bitmap = MediaUtils.createThumbnail(entry.path, 108, 80);
				if (bitmap != null) {
					thumb.setImageBitmap(bitmap);
				} else {
					thumb.setImageResource(R.drawable.videothumb);
				}
			}

			// The back highlight is always hidden; only the tick shows, and only for the checked
			// entry while isFirstLoad is true.
			selBack.setVisibility(View.INVISIBLE);
			if (isFirstLoad && entry.checked) {
				selImage.setVisibility(View.VISIBLE);
			} else {
				selImage.setVisibility(View.INVISIBLE);
			}
			// The row's tag holds its entry, so code that has only the view can still reach the
			// entry.
			itemView.setTag(entry);
			return itemView;
		}

		@Override
		public final int getCount() {
			// The count comes straight from the shared static list, so any change to that list
			// must be followed by notifyDataSetChanged before the grid lays out again.
			return FileEntry.allEntries.size();
		}

		@Override
		public final Object getItem(int position) {
			return FileEntry.allEntries.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are positions, so they stay the same only as long as the list order does not
			// change.
			return position;
		}
	}
}
