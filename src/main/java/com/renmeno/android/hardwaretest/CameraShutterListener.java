package com.renmeno.android.hardwaretest;

import android.view.View;

import com.renmeno.android.support.R;

final class CameraShutterListener implements View.OnClickListener {
	final CameraTest2 owner;

	CameraShutterListener(CameraTest2 paramCameraTest2)
	{
		this.owner = paramCameraTest2;
	}

	@Override
	public final void onClick(View paramView)
	{
		// Clearing ready first stops a second tap from calling takePicture again while a capture
		// is pending.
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
