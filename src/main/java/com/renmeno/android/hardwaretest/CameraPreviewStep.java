/*
 * First step of a camera test: it shows the activity's surface view, and once that surface is
 * created it opens camera cameraTest.cameraId, picks a picture size, turns the preview to match
 * the screen and starts it. A tap on the surface goes to CameraShutterListener, which takes one
 * picture; PhotoCallback stores that picture and rotates it by the saved orientation. If opening
 * or setting up the camera throws, the camera is released and the test reopens at step index 1.
 * surfaceDestroyed releases the camera when the surface goes away.
 */
package com.renmeno.android.hardwaretest;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.renmeno.android.resources.Strings;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.TestResult;

import java.util.Iterator;
import java.util.List;

public final class CameraPreviewStep extends HardwareTestStep implements SurfaceHolder.Callback {
	final CameraTest cameraTest;
	Camera camera;
	/**
	 * Lets only the first tap after start act; CameraShutterListener clears it.
	 */
	boolean ready;
	/**
	 * Orientation in degrees applied to the preview; PhotoCallback rotates the photo by the same
	 * amount.
	 */
	int orientation = 0;
	public CameraPreviewStep(CameraTest cameraTest)
	{
		super(cameraTest);
		this.cameraTest = cameraTest;
		label = RepairManager.getContext().getString(Strings.hardware_test_camera_step0);
		ready = true;
	}

	@Override
	public final void start()
	{
		ready = true;
		activity.getSurfaceView().setVisibility(View.VISIBLE);
		activity.getSurfaceView().setOnClickListener(new CameraShutterListener(this));
		SurfaceHolder localSurfaceHolder = activity.getSurfaceView().getHolder();
		// Registering here makes surfaceCreated open the camera once the surface exists.
		localSurfaceHolder.addCallback(this);
		// Older Android versions need push buffers before a camera preview can draw.
		localSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public final void finish(TestResult paramTestResult)
	{
	}

	@Override
	public final void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
	{
	}

	@Override
	public final void surfaceCreated(SurfaceHolder paramSurfaceHolder)
	{
		try
		{
			SurfaceHolder localSurfaceHolder = this.activity.getSurfaceView().getHolder();
			this.camera = Camera.open(cameraTest.cameraId);
			this.camera.setPreviewDisplay(localSurfaceHolder);
			// Zero area, so the first size under the limit replaces it; a width still zero after
			// the loop means no size qualified.
			Camera.Size localSize = this.camera.new Size(0, 0);
			List<Camera.Size> localList = this.camera.getParameters().getSupportedPictureSizes();
			Iterator<Camera.Size> localIterator = localList.iterator();
			// pick the largest picture size below two megapixels, else the first one offered
			while (true) {
				if (!localIterator.hasNext())
				{
					if (localSize.width == 0)
						localSize = localList.get(0);
					Camera.Parameters localParameters = this.camera.getParameters();
					localParameters.setPictureSize(localSize.width, localSize.height);
					Activity localActivity1 = this.activity;
					int i1 = cameraTest.cameraId;
					Camera localCamera1 = this.camera;
					Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i1, localCameraInfo);
					int k = 0;
					// Maps the rotation onto degrees so the preview matches the screen.
					switch (localActivity1.getWindowManager().getDefaultDisplay().getRotation())
					{
					case Surface.ROTATION_0:
						break;
					case Surface.ROTATION_90:
						k = 90;
						break;
					case Surface.ROTATION_180:
						k = 180;
						break;
					case Surface.ROTATION_270:
						k = 270;
					}
					// Example: sensor orientation 270 with rotation 90 gives 0 for a front camera,
					// and (270 - 90 + 360) % 360 = 180 for a back one.
					int m;
					if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// front camera: compensate for the mirror
						m = (360 - (k + localCameraInfo.orientation) % 360) % 360;
					}
					else {
						m = (localCameraInfo.orientation - k + 360) % 360;
					}
					localCamera1.setDisplayOrientation(m);
					orientation = m;
					camera.setParameters(localParameters);
					camera.startPreview();
					return;
				}
				Camera.Size localSize2 = (Camera.Size)localIterator.next();
				int j1 = localSize2.width;
				int k1 = localSize2.height;
				// Example: 1600x1200 (1,920,000 pixels) replaces 640x480, while 2048x1536
				// (3,145,728 pixels) is over the limit and is skipped.
				if ((j1 * k1 < 2000000) && (j1 * k1 > localSize.width * localSize.height))
					localSize = localSize2;
			}
		}
		catch (Exception localException)
		{
			// A null camera makes the shutter listener close the activity without taking a
			// picture; an opened one is released first, so it isn't kept locked.
			if (this.camera != null)
				this.camera.release();
			this.camera = null;
			// Index 1 makes the relaunched test open at its next step, with no picture taken.
			cameraTest.stepIndex = 1;
			this.activity.finish();
			this.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			cameraTest.launchActivity();
			AppLogger.errorWithCause("Camera error", localException);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
	{
		try
		{
			// A null camera left by a failed open throws here; the catch ignores it and the field
			// is cleared anyway.
			this.camera.release();
		}
		catch (Exception localException)
		{
		}
		this.camera = null;
	}
}
