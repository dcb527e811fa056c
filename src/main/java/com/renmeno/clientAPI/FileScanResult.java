package com.renmeno.clientAPI;

/**
 * The scan result of one file; scanResult as in AppScanStatus, 6 when the file can't be opened.
 */
public final class FileScanResult {
	public final String fileName;
	public final String filePath;
	/**
	 * Starts at 0, the clean code, until a scan sets it.
	 */
	public int scanResult;

	public FileScanResult(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}
}
