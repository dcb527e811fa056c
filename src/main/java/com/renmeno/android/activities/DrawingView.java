/*
 * Lets the user draw with a finger: each stroke builds up in drawPath while the finger moves, a
 * blue circle marks its latest point, and the stroke is committed to an offscreen bitmap when the
 * finger lifts. Every touch event cancels the activity's pending timeout task and posts a new
 * DrawFinishRunnable, so it runs DRAW_TIMEOUT ms after the last touch. onDraw needs the bitmap
 * that onSizeChanged creates.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {
	Context context;
	private Canvas bitmapCanvas;
	private Path drawPath;
	private Paint bitmapPaint;
	private Paint cursorPaint;
	private Path cursorPath;
	private Bitmap bitmap;
	private float lastX;
	private float lastY;

	final DrawingActivity activity;
	
	public DrawingView(DrawingActivity activity, Context c) {
		super(c);
		
		this.activity = activity;
		this.context = c;
		
		this.drawPath = new Path();
		this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		this.cursorPaint = new Paint();
		this.cursorPath = new Path();
		this.cursorPaint.setAntiAlias(true);
		this.cursorPaint.setColor(Color.BLUE);
		this.cursorPaint.setStyle(Paint.Style.STROKE);
		this.cursorPaint.setStrokeJoin(Paint.Join.MITER);
		this.cursorPaint.setStrokeWidth(4f);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change replaces the bitmap, so strokes committed before it are dropped.
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Committed strokes first, then the stroke in progress in the activity's paint, then the
		// cursor circle on top.
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(drawPath, activity.drawPaint);
		canvas.drawPath(cursorPath, cursorPaint);

	}

	/**
	 * Moves shorter than this many pixels on both axes are skipped: going from (10,10) to (12,13)
	 * adds nothing and lastX, lastY stay put.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		activity.handler.removeCallbacks(activity.timeoutTask);
		activity.timeoutTask = new DrawFinishRunnable(this);
		activity.handler.postDelayed(activity.timeoutTask, DrawingActivity.DRAW_TIMEOUT);
		
		
		float eventX = event.getX();
		float eventY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath.reset();
			drawPath.moveTo(eventX, eventY);
			lastX = eventX;
			lastY = eventY;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(eventX - lastX);
			float dy = Math.abs(eventY - lastY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Curves through the previous point to the midpoint between it and the new one,
				// which smooths the line.
				drawPath.quadTo(lastX, lastY, (eventX + lastX) / 2,
						(eventY + lastY) / 2);
				lastX = eventX;
				lastY = eventY;
				cursorPath.reset();
				// Cursor circle of radius 30 around the latest accepted point.
				cursorPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			
			// Ends the stroke at the last accepted point before drawing it into the bitmap.
			drawPath.lineTo(lastX, lastY);
			cursorPath.reset();
			// commit the path to our offscreen
			bitmapCanvas.drawPath(drawPath, activity.drawPaint);
			// kill this so we don't double draw
			drawPath.reset();
			
			invalidate();
			break;
		}
		
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	
	
}
