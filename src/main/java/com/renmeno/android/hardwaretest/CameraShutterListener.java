/*
 * Handles taps on the camera preview: the first tap after the step starts either takes a picture,
 * passed to PhotoCallback, or, when no camera is open, closes the activity.
 */
package com.renmeno.android.hardwaretest;

import android.view.View;

import com.renmeno.android.support.R;

final class CameraShutterListener implements View.OnClickListener {
	final CameraPreviewStep owner;

	CameraShutterListener(CameraPreviewStep step)
	{
		this.owner = step;
	}

	@Override
	public final void onClick(View paramView)
	{
		if (owner.ready)
		{
			owner.ready = false;
			if (owner.camera != null)
			{
				owner.camera.takePicture(null, null, new PhotoCallback(this));
				return;
			}
			owner.activity.finish();
			owner.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}
}
