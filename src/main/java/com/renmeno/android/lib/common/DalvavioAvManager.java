/*
 * Manages the antivirus engine for the app. The constructor prepares a virus data directory under
 * the app's files directory and loads it through loadVirusData, or sets updateRequired when the
 * directory is empty or loading fails. register stores the listener and server settings and
 * registers a receiver so installed or replaced packages get scanned. startUpdate starts an
 * UpdateThread guarded by the updating flag, which onUpdateEnded clears. ScanThread instances read
 * the scanner and listener from this object and write scan results and dates back into its
 * package-private fields.
 */
package com.renmeno.android.lib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renmeno.clientAPI.AppScanStatus;
import com.renmeno.clientAPI.FileScanResult;
import com.renmeno.clientAPI.KeyValueStore;
import com.renmeno.clientAPI.ScanProgressListener;
import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;
import com.network.retry.RetryCounter;
import com.dalvavio.savi.Cloud;
import com.dalvavio.savi.DataLoader;
import com.dalvavio.savi.DataToken;
import com.dalvavio.savi.SaviException;
import com.dalvavio.savi.Scanner;
import com.dalvavio.savi.VdbIntegrityReport;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class DalvavioAvManager {
    Context context;
    XmlTextParser xmlParser;
    ApiHttpClient httpFetcher;
    KeyValueStore clientConfig;
    String serverUrl;
    String customerId;
    String apiKey;
    ScanProgressListener scanListener;
    List<AppScanStatus> scanResults;
    Date lastScanDate;
    List<FileScanResult> fileScanResults;
    Date lastFileScanDate;
    String virusDataDir;
    /**
     * Null until loadVirusData succeeds; scans made while it is null report -1.
     */
    Scanner scanner;
    /**
     * True when there is no virus data or loading failed; startFullScan refuses to run while it is
     * set, and only a completed loadVirusData clears it.
     */
    boolean updateRequired;
    private BroadcastReceiver packageReceiver;
    private Cloud cloud;
    /**
     * Set by startUpdate and cleared by onUpdateEnded, so startUpdate starts no new UpdateThread
     * until onUpdateEnded is called.
     */
    boolean updating;
    RetryCounter downloadQueue;

    public DalvavioAvManager(Context context, KeyValueStore clientConfig) {
        updating = false;
        updateRequired = false;
        downloadQueue = new RetryCounter();
        this.context = context;
        this.clientConfig = clientConfig;
        httpFetcher = new ApiHttpClient();
        xmlParser = new XmlTextParser();

        try {
            if (scanner != null) {
                scanner.close();
            }
            // The path ends in a separator, so loadVirusData can append a data file name straight
            // onto it when deleting a damaged file.
            virusDataDir = context.getFilesDir().getAbsolutePath() + File.separator + "dalvavio/" + File.separator;
            File f = new File(virusDataDir);
            f.mkdir();
            // list() returns null when the path is not a readable directory; that, like an empty
            // directory, means there is nothing to load yet.
            if (f.list() == null || f.list().length <= 0) {
                updateRequired = true;
            } else {
                loadVirusData();
            }
        } catch (SaviException e) {
            // Any load failure leaves the engine unloaded and marks an update as required.
            AppLogger.errorWithCause("dalvavioAV constructor " + e.getErrorCode(), e);
            updateRequired = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.errorWithCause("dalvavioAV constructor exception", e);
            updateRequired = true;
        }
    }

    public final void register(ScanProgressListener scanListener, String serverUrl, String customerId, String apiKey) {
        this.scanListener = scanListener;
        this.serverUrl = serverUrl;
        this.customerId = customerId;
        this.apiKey = apiKey;
        // The receiver is registered only once; later calls just replace the listener and server
        // settings.
        if (packageReceiver == null) {
            packageReceiver = new PackageChangeReceiver(this);
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            intentfilter.addDataScheme("package");
            context.registerReceiver(packageReceiver, intentfilter);
        }
    }

    public final synchronized void startUpdate() {
        // The check and the set happen under the object lock, so two concurrent callers cannot
        // both start an update thread.
        if (!updating) {
            updating = true;
            (new UpdateThread(this)).start();
        }
    }

    public final Date getUpdateDate() {
        Date date = null;
        try {
            String s = clientConfig.get("DALVAVIO_UPDATE_DATE_STORAGE");
            // The date is stored as milliseconds since the epoch in text form; a missing value or
            // a store error yields null.
            if (s != null) {
                date = new Date(Long.parseLong(s));
            }
        } catch (ClientException clientexception) {
        }
        return date;
    }

    public final void startFullScan(boolean flag) throws ClientException {
        // Otherwise starts a thread that scans all installed apps with progress reports and
        // trigger 1; flag decides whether system apps are included.
        if (updateRequired) {
            throw new ClientException("update required");
        } else {
            (new ScanThread(this, true, flag, null, true, 1)).start();
            return;
        }
    }

    public final List<AppScanStatus> getScanResults() {
        return scanResults;
    }

    public final Date getLastScanDate() {
        return lastScanDate;
    }

    final void loadVirusData() throws SaviException {
        // Closes any earlier scanner first, so a reload replaces it instead of keeping the old one
        // open.
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
        DataLoader dataloader = new DataLoader();
        dataloader.setConfigValue("VirusDataDir", virusDataDir);
        dataloader.setConfigValue("IdeDir", virusDataDir);
        dataloader.setConfigValue("VirusDataName", "vdl");
        dataloader.setConfigValue("VirusDataIntegrityChecking", 1);
        DataToken datatoken = dataloader.load(true, true);
        for (VdbIntegrityReport.VdbIntegrityReportItem vdbintegrityreportitem :
                dataloader.checkVirusDataIntegrity(true)
                        .getReportList()) {
            // Each data file that fails the integrity check is deleted and the stored MD5 entry is
            // cleared; loading then continues with the token already obtained.
            if (vdbintegrityreportitem.getProblemType() != SaviException.DALVAVIO_INTEGRITY_STATUS_OK) {
                if (AppLogger.isDebugEnabled())
                    AppLogger.debug("integrety problem " + vdbintegrityreportitem.getFileName() + " " + vdbintegrityreportitem.getProblemTypeString());
                deleteFile(virusDataDir + vdbintegrityreportitem.getFileName());
                try {
                    clientConfig.put("DALVAVIO_VDL_MD5_STORAGE", null);
                } catch (ClientException clientexception) {
                }
            }
        }

        scanner = new Scanner(context);
        scanner.setVirusDataToken(datatoken);
        // The token is closed only after the scanner has been given it.
        datatoken.close();
        // The cloud object is created once and kept across reloads.
        if (cloud == null)
            cloud = new Cloud(context);
        scanner.setRefCloud(cloud);
        scanner.setConfigValue("ZipDecompression", 1);
        scanner.setConfigValue("GZipDecompression", 1);
        scanner.setConfigValue("TarDecompression", 1);
        scanner.setConfigValue("RarDecompression", 1);
        scanner.setConfigValue("PuaDetection", 1);
        scanner.setConfigValue("SXLDetectionLookups", 1);
        scanner.setConfigValue("EarlySxlLookup", 1);
        scanner.setConfigValue("BehaviourSuspicious", 1);
        // Reached only if every step above succeeded; an exception leaves updateRequired as it
        // was.
        updateRequired = false;
        dataloader.close();
    }

    /** The update has ended: another one may start. */
    final void onUpdateEnded() {
        updating = false;
    }

    /** The server had no new data; the engine keeps what it has. */
    final void onDataCurrent() {
        AppLogger.info("antivirus data current, engine " + (scanner != null ? "loaded" : "not loaded"));
    }

    static void deleteFile(String s) {
        (new File(s)).delete();
    }

}
