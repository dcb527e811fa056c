package com.renmeno.android.lib.common;

import com.renmeno.error.ClientException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A file on the device's own storage.
 */
public final class LocalFileHandle {

	/**
	 * The file's MD5 digest in lower-case hex.
	 */
	public String fileMd5Hex(String path) throws ClientException {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}
}
