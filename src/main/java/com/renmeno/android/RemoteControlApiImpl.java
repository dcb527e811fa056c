package com.renmeno.android;

import android.os.ParcelFileDescriptor;

import com.renmeno.data.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Hands a screen capture from another app to the running session, which sends it to the agent.
 */
final class RemoteControlApiImpl extends RemoteControlStub {
	final RemoteControlServiceApi service;

	RemoteControlApiImpl(RemoteControlServiceApi service) {
		this.service = service;
	}

	/**
	 * Only a capture whose image comes through a file descriptor carries one.
	 */
	@Override
	public void sendScreenCapture(ScreenCaptureInfo capture) {
		ParcelFileDescriptor image = capture.getParcelFileDescriptor();
		if (image == null || RemoteControlService.controller == null) return;
		// AutoCloseInputStream closes the descriptor along with the stream.
		try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(image)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
			// The whole image is held in memory and sent with its length.
			RemoteControlService.controller.sendScreen(bytes.toByteArray(), bytes.size());
		} catch (Exception e) {
			// A failed read or send is only logged; the calling app gets no error.
			AppLogger.warnWithCause("sendScreenCapture", e);
		}
	}
}
