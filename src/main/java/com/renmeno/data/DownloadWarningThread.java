package com.renmeno.data;

/**
 * Logs a problem with a downloaded file off the caller's thread.
 */
final class DownloadWarningThread extends Thread {
	private final String url;
	private final String fileName;
	private final Throwable cause;

	DownloadWarningThread(String url, String fileName, Throwable cause) {
		this.url = url;
		this.fileName = fileName;
		this.cause = cause;
	}

	@Override
	public void run() {
		// A Thread runs only once, so each warning needs a new instance.
		AppLogger.warnWithCause("Download " + fileName + " from " + url, cause);
	}
}
