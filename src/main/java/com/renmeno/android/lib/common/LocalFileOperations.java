package com.renmeno.android.lib.common;

import com.renmeno.error.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on the device's own storage.
 */
public final class LocalFileOperations {

	/**
	 * Copies a file to another path (replacing it when overwrite is 1), then deletes the original;
	 * with the same path for both it only deletes the file.
	 */
	public boolean copyAndDelete(String from, String to, int overwrite) throws ClientException {
		File source = new File(from);
		File target = new File(to);
		if (!source.getAbsolutePath().equals(target.getAbsolutePath()) && (overwrite == 1 || !target.exists())) {
			try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
				ApiHttpClient.copyStream(in, out);
			} catch (Exception e) {
				throw new ClientException(e);
			}
		}
		return source.delete();
	}
}
