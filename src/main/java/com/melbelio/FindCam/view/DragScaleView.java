/*
 * Shows a bitmap decoded from a file path, fitted and centred in the view, and lets the user drag
 * it, pinch to zoom it and double-tap to toggle its zoom. fitToView sets the base scale and
 * offsets, either from setImagePath or from the first onDraw after layout. The two gesture
 * listeners then change offsetX, offsetY and scale and call invalidate. Each onDraw first clamps
 * the offsets to the current scale, then scales the canvas about the bitmap's centre and draws the
 * bitmap at the offset.
 */
package com.melbelio.FindCam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.melbelio.qiaozhi2.R;

public class DragScaleView extends View
{
    private int viewWidth,viewHeight;
    private Bitmap bitmap;
    private int imageWidth,imageHeight;
    private float offsetX,offsetY;
    private float scale=1;
    private float minScale;
    /**
     * Scales at which the bitmap's width or height exactly fills the view; clampOffset compares
     * scale with them to tell whether the image overflows on that axis.
     */
    private float fitScaleWidth,fitScaleHeight;
    private Paint bitmapPaint=new Paint();
    private boolean fitted;
    private Paint borderPaint=new Paint();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public DragScaleView(Context context) {
        super(context);
        init(context);
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
        gestureDetector=new GestureDetector(context,new GestureListener());
        borderPaint.setStrokeWidth(8f);
        //设置画笔格式为空心
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.switch_thumb_normal_material_light));
    }

    public void setImagePath(String path){

        // If decoding fails the bitmap is null, so onDraw draws nothing.
        bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            invalidate();
            return;
        }
        imageWidth=bitmap.getWidth();
        imageHeight=bitmap.getHeight();
        fitToView();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw bitmap
        if(bitmap==null){return;}
        // If setImagePath ran before layout, the view size was zero and fitting was skipped, so it
        // is retried here once the size is known.
        if (!fitted) {
            fitToView();
        }
        canvas.save();
        clampOffset();
        // Scaling about the bitmap's centre puts its on-screen left edge at
        // offsetX-(scale-1)*imageWidth/2, which is the value clampOffset bounds.
        canvas.scale(scale, scale,offsetX+imageWidth/2,offsetY+imageHeight/2);
        canvas.drawBitmap(bitmap,offsetX,offsetY,bitmapPaint);
        canvas.restore();
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning true keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        return true;
    }

    /**
     * If the scaled image is wider than the view, its edges are kept at or beyond the view's edges
     * so no gap shows; otherwise the image is kept fully inside the view. Height is handled the
     * same way. Example: a view of 1000x500 and an image of 2000x1000 give scale 0.5 and offsetX
     * -500, so the left edge is -500+0.5*1000=0 and the offset is unchanged.
     */
    private void clampOffset() {
        if(scale>fitScaleWidth){
            offsetX=Math.min(offsetX,(scale-1)*(imageWidth/2));
            offsetX=Math.max(offsetX,viewWidth-imageWidth-(scale-1)*(imageWidth/2));
        }else{
            offsetX=Math.max(offsetX,(scale-1)*(imageWidth/2));
            offsetX=Math.min(offsetX,viewWidth-imageWidth-(scale-1)*(imageWidth/2));
        }
        if(scale>fitScaleHeight){
            offsetY=Math.min(offsetY,(scale-1)*(imageHeight/2));
            offsetY=Math.max(offsetY,viewHeight-imageHeight-(scale-1)*(imageHeight/2));
        }else{
            offsetY=Math.max(offsetY,(scale-1)*(imageHeight/2));
            offsetY=Math.min(offsetY,viewHeight-imageHeight-(scale-1)*(imageHeight/2));
        }
    }
    //fit image into the view and center it
    private void fitToView() {
        viewWidth=getWidth();
        viewHeight=getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            fitted = true;
            fitScaleWidth=viewWidth*1f/imageWidth;
            fitScaleHeight=viewHeight*1f/imageHeight;
            // The smaller ratio keeps the whole image visible.
            scale=Math.min(fitScaleWidth,fitScaleHeight);
            minScale=scale;
            //translate bitmap
            offsetX=viewWidth/2-imageWidth/2;
            offsetY=viewHeight/2-imageHeight/2;
        }
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so subtracting it moves
            // the image with the finger.
            offsetX-=distanceX;
            offsetY-=distanceY;
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only a scale exactly equal to minScale is doubled; any other scale, including one
            // left by a pinch, snaps back to minScale.
            scale=scale==minScale?scale*2:minScale;
            invalidate();
            return true;
        }
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale*=detector.getScaleFactor();
            // Keeps pinch zoom between the fitted scale and four times that scale.
            scale=Math.max(minScale,Math.min(scale,minScale*4));
            invalidate();
            return true;
        }

    }

}
