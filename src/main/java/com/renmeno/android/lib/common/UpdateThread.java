/*
 * Runs one virus-data update on its own thread and reports a numeric status to the scan listener
 * when done. run checks wifi when required, sends a signed GET to the update endpoint, parses the
 * returned XML into UpdateFile entries and picks the ones to fetch. downloadFiles queues those
 * downloads with one shared DownloadListener and blocks until a result has come back for each
 * file. A changed vdl.dat is staged in a cache directory and copied over the virus data directory
 * only if every file succeeded; otherwise missing files go straight into the virus data directory.
 */
package com.renmeno.android.lib.common;

import android.net.Uri;
import android.util.Base64;
import android.util.SparseArray;

import com.renmeno.clientAPI.HttpResponseException;
import com.renmeno.data.AppLogger;
import com.renmeno.data.SystemUtils;
import com.renmeno.error.ClientException;
import com.dalvavio.savi.SaviException;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

final class UpdateThread extends Thread {
	private boolean wifiRequired = false;
	final DalvavioAvManager updater;

	public UpdateThread(DalvavioAvManager updaterToUse) {
		this.updater = updaterToUse;
	}

	@Override
	public final void run() {
		// Status sent to onUpdateEnded: 0 updated or already current, 1 nothing fetched and no
		// update required, 2 other failure, 3 HttpResponseException, 4 SaviException, 5 wifi
		// required but missing.
		int stat_result_code = 0;

		try {
			DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(this.updater.context, false);
			boolean is_wifi_connected = (deviceInfoProvider.getWifiInfo() != null);
			if (!is_wifi_connected && this.wifiRequired == true) {
				stat_result_code = 5;
				throw new ClientException("wifi not connected and is required for any update");
			}

			// Progress of 0 out of 1 shows the update as started before any sizes are known.
			if(this.updater.scanListener != null)
				this.updater.scanListener.onBytes(1L, 0L);

			{
				HashMap headers = new HashMap();
				Date now = new Date();
				// Integer division drops the milliseconds but keeps the unit, e.g. 123456 becomes
				// 123000; this number, not the Date header, is what gets signed.
				long nowSec = now.getTime() / 1000 * 1000;
				SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH);
				String request_string = "GET\n\napplication/xml; charset=utf-8\n" + nowSec + "\n\n" + "/ChiefServer/antivirus/update".toLowerCase(Locale.ENGLISH);
				headers.put("Date", dateFormatter.format(now));
				headers.put("Content-Type", "application/xml; charset=utf-8");
				String address = this.updater.serverUrl + "/ChiefServer/antivirus/update";
				String secret = this.updater.apiKey;
				Mac encoder = Mac.getInstance("HmacSHA256");
				SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(), encoder.getAlgorithm());
				encoder.init(keySpec);
				byte[] access_code = encoder.doFinal(request_string.getBytes());
				String digestBase64 = Base64.encodeToString(access_code, Base64.NO_WRAP);
				// Carries the customer id and the Base64 HMAC-SHA256 of request_string, keyed with
				// apiKey.
				headers.put("Authorization", "ANTIVIRUS " + this.updater.customerId + ":" + digestBase64);
				byte[] response = this.updater.httpFetcher.fetchBytes(address, null, headers);
				if (response == null) {
					throw new ClientException("empty response");
				}
				String update_response_xml = new String(response, "UTF8");
				Document d = this.updater.xmlParser.parse(update_response_xml);

				List<UpdateFile> updateFiles = new ArrayList<UpdateFile>();
				UpdateFile vdl_update_file = null;
				NodeList elementsByTagName = d.getElementsByTagName("files");
				if (elementsByTagName.getLength() == 0) {
					stat_result_code = 3;
					throw new ClientException("empty update XML");
				}
				for (int i = 0; i < elementsByTagName.getLength(); i++) {
					NodeList fileDownloadInfo = elementsByTagName.item(i).getChildNodes();
					UpdateFile ufile = parseFileEntry(fileDownloadInfo);
					// Skips names that have a path part or are . or .., so downloadMetadataDir
					// plus fileName stays directly inside that directory.
					if (ufile != null && ufile.fileName != null && !isPlainFileName(ufile.fileName)) {
						AppLogger.warn("skipping update file entry " + ufile.fileName);
						continue;
					}
					if (ufile != null) {
						// vdl.dat is fetched only when its MD5 differs from the one saved after
						// the last full update; setting vdl_update_file selects the staged path
						// below.
						if (ufile.fileName.equals("vdl.dat")) {
							String storedVdlMd5 = this.updater.clientConfig.get("DALVAVIO_VDL_MD5_STORAGE");
							if (storedVdlMd5 != null && storedVdlMd5.equals(ufile.md5)) {
								// stored virus data is already current
							} else {
								updateFiles.add(ufile);
								vdl_update_file = ufile;
							}
						} else {
							updateFiles.add(ufile);
						}
					}
				}
				String downloadMetadataDir = null;
				if (vdl_update_file != null) {
					downloadMetadataDir = this.updater.context.getCacheDir().getAbsolutePath() + File.separator + "dalvavio" + File.separator;
					File directory = new File(downloadMetadataDir);
					directory.mkdir();
				} else {
					// Without a new vdl.dat, files land in the live directory, so the ones already
					// present are not fetched again.
					downloadMetadataDir = this.updater.virusDataDir;
					// only fetch files missing from the current virus data, manifest always
					List<UpdateFile> filesToFetch = new ArrayList<UpdateFile>();
					Set<String> currentVirusFiles = listFileNames(new File(this.updater.virusDataDir));
					for (UpdateFile u : updateFiles) {
						if (!currentVirusFiles.contains(u.fileName) || u.fileName.equals("manifest.dat")) {
							filesToFetch.add(u);
						}
					}
					updateFiles = filesToFetch;
				}
				// Downloads run only for two or more files; zero or one falls to the branches
				// below.
				if (updateFiles.size() > 1) {
					List<DownloadResult> results = new ArrayList<DownloadResult>();
					SparseArray<UpdateFile> indexToFile = new SparseArray<UpdateFile>();
					long totalSize = 0;
					for (UpdateFile u : updateFiles) {
						totalSize += u.size;
					}
					downloadFiles(updateFiles, results, indexToFile, downloadMetadataDir, totalSize, new AtomicLong(0));

					StringBuilder errorMsg = new StringBuilder();
					for (DownloadResult result : results) {
						if (result.httpCode != HttpURLConnection.HTTP_OK) {
							AppLogger.warn("dalvavio download failed " + result.httpCode + " " + result.errorMessage + " " + indexToFile.get(result.requestId));
							UpdateFile failedFile = indexToFile.get(result.requestId);
							if (failedFile != null) {
								// Removes the failed or bad-hash file so it is not left among the
								// data.
								DalvavioAvManager.deleteFile(downloadMetadataDir + failedFile.fileName);
							}

							errorMsg.append(indexToFile.get(result.requestId)).append(" ").append(result.httpCode).append(" ").append(result.errorMessage).append("\n");
						}
					}

					if (vdl_update_file != null) {
						if (errorMsg.length() == 0) {
							// The new MD5 is saved and the live directory replaced only if every
							// file succeeded; the staging directory is cleared either way.
							this.updater.clientConfig.put("DALVAVIO_VDL_MD5_STORAGE", vdl_update_file.md5);
							deleteFiles(new File(this.updater.virusDataDir));
							SystemUtils.copyDirectory(new File(downloadMetadataDir), new File(this.updater.virusDataDir));
						}
						deleteFiles(new File(downloadMetadataDir));
					}
					if (errorMsg.length() > 0) {
						throw new ClientException("ide file download failed: " + errorMsg.toString());
					}

					// Reached only when every download succeeded; the new data is then loaded.
					this.updater.clientConfig.put("DALVAVIO_UPDATE_DATE_STORAGE", String.valueOf(System.currentTimeMillis()));
					this.updater.loadVirusData();
					stat_result_code = 0;

				} else if (this.updater.updateRequired) {
					this.updater.onDataCurrent();
					stat_result_code = 0;
				} else {
					stat_result_code = 1;

				}

			}
		} catch (Exception e) {
			// Missing wifi is an expected outcome, so it keeps code 5 and is logged at debug
			// level; anything else becomes 2 unless the type checks below change it.
			if(stat_result_code != 5){
				AppLogger.warnWithCause("UpdateThread",e);
				stat_result_code = 2;
			}
			else{
				if(AppLogger.isDebugEnabled())
					AppLogger.debugWithCause("UpdateThread",e);
			}

			if (e instanceof HttpResponseException) {
				stat_result_code = 3;
			} else if (e instanceof SaviException) {
				stat_result_code = 4;
			}
		}
		if(this.updater.scanListener != null)
			this.updater.scanListener.onUpdateEnded(stat_result_code);
		// Runs on success and failure alike; DownloadListener takes this same lock for progress
		// updates.
		synchronized (this.updater) {
			this.updater.onUpdateEnded();
		}

	}

	/**
	 * Queues one request per file, each given its target path, a RetryBackoff and the shared
	 * listener, and stores each returned key in indexToFile; it then polls until results holds one
	 * entry per file.
	 */
	private void downloadFiles(List<UpdateFile> updateFiles, List<DownloadResult> results, SparseArray<UpdateFile> indexToFile, String downloadMetadataDir, long totalSize, AtomicLong downloadedBytes) {
		com.d.a.l listener = new DownloadListener(this, indexToFile, downloadMetadataDir, downloadedBytes, totalSize, results);
		for (UpdateFile u : updateFiles) {
			SystemUtils.reportAsync(u.fileName, u.url, new Throwable());
			com.d.a.d request = new com.d.a.d(Uri.parse(u.url));
			request.a(Uri.parse(downloadMetadataDir + u.fileName));
			request.a(new RetryBackoff(this.updater));
			request.a(listener);
			// the download may end before its id is known here: the listener waits for this lock
			synchronized (indexToFile) {
				int request_id = this.updater.downloadQueue.a(request);
				indexToFile.put(request_id, u);
			}
		}
		int completedDownloads = 0;
		while (true) {
			synchronized (this) {
				try {
					// With the timed wait, a signal that arrives between the count check and this
					// wait delays the loop by at most a second.
					wait(1000L);
				} catch (Exception e) {
				}
			}
			synchronized (results) {
				completedDownloads = results.size();
			}
			if (completedDownloads >= updateFiles.size()) {
				break;
			}
		}
	}

	/**
	 * Builds an UpdateFile from the url, size, md5 and filename children, ignoring other tags;
	 * returns null for an entry without children. A non-numeric size throws NumberFormatException,
	 * which run reports as code 2.
	 */
	private UpdateFile parseFileEntry(NodeList fileDownloadInfo) {
		UpdateFile ufile = null;
		if (fileDownloadInfo.getLength() > 0) {
			ufile = new UpdateFile(this);
			for (int b = 0; b < fileDownloadInfo.getLength(); b++) {
				String tag = fileDownloadInfo.item(b).getNodeName();
				String val = this.updater.xmlParser.getNodeText(fileDownloadInfo.item(b));
				if (tag != null && val != null) {
					if (tag.equals("url")) {
						ufile.url = val;
					} else if (tag.equals("size")) {
						ufile.size = Long.parseLong(val);
					} else if (tag.equals("md5")) {
						ufile.md5 = val;
					} else if (tag.equals("filename")) {
						ufile.fileName = val;
					}

				}
			}
		}
		return ufile;
	}

	/**
	 * e.g. "a.dat" passes, while "../a.dat" fails because getName returns "a.dat".
	 */
	private static boolean isPlainFileName(String name) {
		if (name.equals(".") || name.equals("..")) {
			return false;
		}
		return new File(name).getName().equals(name);
	}

	/**
	 * Deletes direct entries only; a missing directory is left as it is.
	 */
	private static void deleteFiles(File directory) {
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Empty when the directory is missing or cannot be listed, so every file is then fetched.
	 */
	private static Set<String> listFileNames(File directory) {
		Set<String> fileNames = new HashSet();
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File f : files) {
					fileNames.add(f.getName());
				}
			}
		}
		return fileNames;
	}

	/**
	 * Wakes downloadFiles, which waits on this thread object.
	 */
	final synchronized void signal() {
		notify();
	}
}
