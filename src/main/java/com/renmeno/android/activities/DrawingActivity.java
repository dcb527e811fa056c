/*
 * Hosts a DrawingView and holds the stroke paint, the handler and the timeout runnable that the
 * view reads and reschedules on each touch.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;

public class DrawingActivity extends Activity {

	/**
	 * Delay in milliseconds after the latest touch before the view's finish task runs.
	 */
	static final int DRAW_TIMEOUT = 5000;
	
	DrawingView drawingView;
	
	Handler handler = new Handler();
	
	/**
	 * Draw stroke
	 */
	Paint drawPaint;
	
	/**
	 * Runnable used for controlling input timeout
	 */
	Runnable timeoutTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		drawingView = new DrawingView(this, this);
		setContentView(drawingView);
		
		drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setDither(true);
		drawPaint.setColor(Color.GREEN);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		drawPaint.setStrokeWidth(35);
	}

	/**
	 * Disable physical Back button
	 */
	@Override
	public void onBackPressed() {
	}
	

}
