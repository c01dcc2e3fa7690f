/*
 * Displays frames from a camera stream in a zoomable PhotoView. Once attachTo has registered the
 * view, onDataReceived decodes each JPEG payload and publishFrame passes the bitmap through a
 * Handler. The Handler's handleMessage copies the bitmap into one reusable bitmap that the view
 * shows. onDataReceived also counts the frames, and getFps reads and resets that count; both lock
 * on the view's monitor.
 */
package com.melbelio.FindCam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;
import com.melbelio.FindCam.stream.CameraStreamer;
import com.wifi.StreamListener;

/*
 * Displays a JPEG video stream whose frames are delivered by a stream source.
 */
public class WFImageView extends PhotoView implements StreamListener {
	private Context mContext = null;

	private Bitmap  lastFrame = null;

	private Bitmap  frameBitmap = null;

	private Paint   backgroundPaint = new Paint();

	/**
	 * Both dimensions stay -1 until the first frame decodes.
	 */
	private int imageWidth = -1;

	private int imageHeight = -1;

	private Canvas  frameCanvas =  null;

	private Paint   framePaint = new Paint();

	private GestureDetector gestureDetector = null;

	private CameraStreamer source = null;

	/**
	 * Counts the frames received since the last getFps call.
	 */
	private int     mCount;
	private int     fps;
	
	public WFImageView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		mContext = context;
		backgroundPaint.setARGB(255,200,200,200);
		gestureDetector = new GestureDetector(new ImageTapListener());
		setLongClickable(true);
	}
	
	public void attachTo(CameraStreamer source) {
		source.addListener(this);
	}

	public void detachFrom(CameraStreamer source) {
		source.removeListener(this);
	}
	public synchronized Bitmap getLastFrame() {
		return lastFrame;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}


	class ImageTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}	

	}
	
	/**
	 * A Handler created without a Looper is bound to the thread that built the view, so the image
	 * is set and redrawn on that thread rather than on the caller's thread.
	 */
	protected void publishFrame(Bitmap frame) {
		Message msg = new Message();
 		msg.what = 2;
 		Bundle bundle = new Bundle();
 		bundle.putParcelable("mjpeg_bmp", frame);
 		msg.setData(bundle);
 		handler.sendMessage(msg);
	}
	private Handler  handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);    
			switch (msg.what) {
			case 2: {
				Bitmap frame = msg.getData().getParcelable("mjpeg_bmp");
				lastFrame = frame;
				if (frame != null) {
					// The first frame creates a backing bitmap with its own size and config and
					// installs it as the image. Later frames are drawn into it at the top-left
					// corner, so the backing bitmap keeps the first frame's size.
					if (frameCanvas == null && frameBitmap == null) {
						frameBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), frame.getConfig());
						frameCanvas = new Canvas(frameBitmap);
						setImageBitmap(frameBitmap);
					}
					frameCanvas.drawBitmap(lastFrame, 0, 0, framePaint);
					invalidate();
				}
			}
			break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDataReceived(int type, byte[] frameData, int frameLen) {
		// only type 8 carries JPEG frames
		if (type != 8) {
			return;
		}
		// The count is taken before decoding, so frames that fail to decode are still counted.
		synchronized (this) { mCount++; }
		try {

			Bitmap frame = BitmapFactory.decodeByteArray(frameData, 0, frameLen);

			if (frame != null) {

				imageWidth = frame.getWidth();
				imageHeight = frame.getHeight();
				publishFrame(frame);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResolutionChanged(int width, int height) {
	}
	/**
	 * Returns the number of frames since the previous call and resets the count; calling it once a
	 * second gives frames per second.
	 */
	public synchronized int getFps()
	{
		fps=mCount;
		mCount=0;
		return fps;
	}

}
