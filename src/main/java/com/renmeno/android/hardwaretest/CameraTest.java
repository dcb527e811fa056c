package com.renmeno.android.hardwaretest;

import android.graphics.Bitmap;

import com.renmeno.android.resources.Strings;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.devicerepair.ReportKeys;

/**
 * Initializes the camera test, which uses two steps.
 */
public class CameraTest extends HardwareTest {
	
	/**
	 * The photo that was taken with the camera.
	 */
	Bitmap photo = null;
	/**
	 * Id of camera to use.
	 */
	int cameraId;
	
	/**
	 * The camera step runs first, then the photo result step; cameraId chooses which camera is
	 * used.
	 */
	public CameraTest(int cameraId) {
		title = RepairManager.getContext().
			getString(Strings.hardware_test_camera);
		steps = new HardwareTestStep[] {
				new CameraPreviewStep(this),
				new PhotoResultTest(this)
		};
		this.cameraId = cameraId;
	}
	
	@Override
	public String getId() {
		return ReportKeys.cameraBackKey;
	}

}
