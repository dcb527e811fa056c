/*
 * Turns each finished download into a DownloadResult for UpdateThread. One a method checks the
 * saved file's MD5 against the expected value and adds the file's size to the shared byte counter
 * for progress. The other records the given status code and message as they are. Both append to
 * the shared results list under its lock and then call signal, so the waiting loop in
 * downloadFiles recounts without sitting out its one-second timeout.
 */
package com.renmeno.android.lib.common;

import android.util.SparseArray;

import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class DownloadListener
        implements com.d.a.l {
    final UpdateThread updateThread;

    /**
     * Filled by downloadFiles under its own lock; the key from request.b() must match the key
     * stored there.
     */
    final SparseArray indexToFile;

    final String downloadDir;

    final AtomicLong bytesDownloaded;

    final long totalBytes;

    final List results;

    DownloadListener(UpdateThread updateThread, SparseArray indexToFile, String downloadDir, AtomicLong bytesDownloaded, long totalBytes, List results) {
        this.updateThread = updateThread;
        this.indexToFile = indexToFile;
        this.downloadDir = downloadDir;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
        this.results = results;

    }

    @Override
    public final void a(com.d.a.d request) {

        UpdateFile u;
        synchronized (this.indexToFile) {
            u = (UpdateFile) this.indexToFile.get(request.b());
        }
        DownloadResult result = new DownloadResult(this.updateThread);
        result.requestId = request.b();

        result.httpCode = HttpURLConnection.HTTP_OK;

        String fileMd5 = null;
        try {
            fileMd5 = new LocalFileHandle().fileMd5Hex(this.downloadDir + File.separator + u.fileName);
        } catch (ClientException e) {

        }
        // A null hash, as when fileMd5Hex throws, counts as a mismatch; the non-200 code makes run
        // delete the file and fail the update.
        if (fileMd5 == null || !fileMd5.equals(u.md5)) {
            AppLogger.warn("MD5 signature error on file " + u.fileName);
            //put bad error code
            result.httpCode = 418;
        }
        synchronized (this.updateThread.updater) {
            // The size is added even on a mismatch, so the counter still reaches totalBytes, but
            // the listener only hears progress for good files.
            this.bytesDownloaded.addAndGet(u.size);
            if (result.httpCode == HttpURLConnection.HTTP_OK && this.updateThread.updater.scanListener != null) {
                this.updateThread.updater.scanListener.onBytes(this.totalBytes, this.bytesDownloaded.get());
            }
        }
        // added only after the MD5 check, so the waiting update never sees a bad file as good
        this.addResult(result);

    }

    @Override
    public final void a(com.d.a.d request, int statusCode, String msg) {
        DownloadResult result = new DownloadResult(this.updateThread);
        result.requestId = request.b();
        result.httpCode = statusCode;
        result.errorMessage = msg;
        this.addResult(result);
    }

    private void addResult(DownloadResult result) {
        synchronized (this.results) {
            this.results.add(result);
        }
        this.updateThread.signal();
    }
}
