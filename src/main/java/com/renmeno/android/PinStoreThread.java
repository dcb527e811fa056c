package com.renmeno.android;

import com.renmeno.data.AppLogger;
import com.renmeno.network.RelayClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Keeps the session's PIN in the startup file, so that a session restarted after a reboot sends
 * it again; a session started without a PIN sends the one kept there.
 */
final class PinStoreThread extends Thread {
	final RemoteControlService service;
	final String startupFile;

	PinStoreThread(RemoteControlService service, String startupFile) {
		this.service = service;
		this.startupFile = startupFile;
	}

	@Override
	public void run() {
		// Read once, so the client asked and set here is the one that was in use when the thread
		// started.
		RelayClient client = RemoteControlService.controller;
		if (client == null) return;
		File file = new File(startupFile);
		try {
			String pin = client.getPinCode();
			if (pin != null) {
				// A known PIN overwrites the file, so the file holds the last PIN seen.
				try (FileWriter out = new FileWriter(file)) {
					out.write(pin);
				}
			} else if (file.exists()) {
				try (BufferedReader in = new BufferedReader(new FileReader(file))) {
					// Only the first line is read.
					pin = in.readLine();
				}
				// An empty first line leaves the client without a PIN.
				if (pin != null && pin.length() > 0) client.setPinCode(pin.trim());
			}
		} catch (Exception e) {
			// Failures are only logged.
			AppLogger.warnWithCause("PinStoreThread", e);
		}
	}
}
