/*
 * OpenGL surface view that asks for an OpenGL ES 2.0 context, so any renderer set on it must use
 * that API. It sends touches to a gesture detector whose double-tap handler consumes nothing.
 */
package com.melbelio.FindCam.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class WFSurfaceView extends GLSurfaceView {
	private GestureDetector gestureDetector = null;

	public WFSurfaceView(Context context) {
		this(context, null);
	}

	public WFSurfaceView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		// This call must come before setRenderer, and making it in the constructor ensures that
		// order.
		setEGLContextClientVersion(2);
		gestureDetector = new GestureDetector(context, new SurfaceTapListener());
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	class SurfaceTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}	 
	}

}
