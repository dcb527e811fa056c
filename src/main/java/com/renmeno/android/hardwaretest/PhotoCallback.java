/*
 * Turns the captured JPEG into a bitmap, mirrors it for a front camera and rotates it by the
 * preview orientation. It then stores the bitmap on the camera test, releases the camera and
 * reopens the test at its result step.
 */
package com.renmeno.android.hardwaretest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.renmeno.android.support.R;

final class PhotoCallback implements Camera.PictureCallback {
	final CameraShutterListener owner;

	 PhotoCallback(CameraShutterListener paramCameraShutterListener)
	{
		this.owner = paramCameraShutterListener;
	}

	@Override
	public final void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera)
	{
		Bitmap localBitmap1 = BitmapFactory.decodeByteArray(paramArrayOfByte, 0, paramArrayOfByte.length);
		Matrix localMatrix = new Matrix();
		Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(owner.owner.cameraTest.cameraId, localCameraInfo);
		if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			localMatrix.setValues(new float[] { -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F });
		localMatrix.postRotate(owner.owner.orientation);
		Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1, 0, 0, localBitmap1.getWidth(), localBitmap1.getHeight(), localMatrix, true);
		owner.owner.cameraTest.photo = localBitmap2;
		paramCamera.release();
		// The step moves on only after the photo is stored, so the result step can show it.
		owner.owner.cameraTest.stepIndex = 1;
		owner.owner.activity.finish();
		owner.owner.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		owner.owner.cameraTest.launchActivity();
	}
}
