/*
 * Runs one antivirus scan off the main thread for DalvavioAvManager and writes the results back
 * into it. The constructor flags choose what run covers: every installed app (optionally including
 * system apps), one named package, or stored files. scanApp and scanFile check each item by
 * sweeping its path with the manager's scanner and turn the outcome into a numeric code. App
 * results replace the manager's scanResults and go to its listener's onResults together with the
 * trigger. File results replace fileScanResults.
 */
package com.renmeno.android.lib.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.renmeno.clientAPI.AppScanStatus;
import com.renmeno.clientAPI.FileScanResult;
import com.renmeno.data.AppLogger;
import com.dalvavio.savi.SaviException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ScanThread extends Thread {
    final DalvavioAvManager avManager;
    private boolean includeSystemApps;
    private boolean scanAllApps;
    private boolean scanStorage;
    private String packageName;
    /**
     * When true, a full app scan sends onFile progress to the listener before each app.
     */
    boolean reportProgress;
    private File file;
    /**
     * Passed through to onResults; the shown callers use 1 for a full scan, 2 for an installed
     * package and 3 for a replaced one.
     */
    int trigger;

    public ScanThread(DalvavioAvManager sophosavmanager, boolean scanAllApps,
                      boolean includeSystemApps, String packageName, boolean reportProgress, int trigger) {
        super();
        avManager = sophosavmanager;
        this.scanAllApps = scanAllApps;
        this.includeSystemApps = includeSystemApps;
        scanStorage = false;
        this.packageName = packageName;
        file = null;
        this.reportProgress = reportProgress;
        this.trigger = trigger;
    }

    @Override
    public final void run() {
        PackageManager packagemanager = avManager.context.getPackageManager();
        List<AppScanStatus> appList = new ArrayList<>();
        List<FileScanResult> fileList = new ArrayList<>();
        // Stays 1 only when a single file was scanned; otherwise it becomes totalFiles, and a
        // value of 0 leaves fileScanResults untouched.
        int fileCount = 1;
        int totalFiles = 0;
        int totalApps;
        int failedResult;

        if (scanAllApps) {
            avManager.lastScanDate = new Date();
            totalApps = 0;
            try {
                List<ApplicationInfo> allApps = packagemanager.getInstalledApplications(PackageManager.GET_META_DATA);
                if (includeSystemApps) {
                    totalApps = allApps.size();
                } else {
                    totalApps = 0;
                    for (ApplicationInfo appInfo : allApps) {
                        // Counts apps with neither system flag, the same apps the loop below
                        // keeps, so the progress total matches the number of apps scanned.
                        if ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0)
                            totalApps++;
                    }
                }

                failedResult = 0;
                int scannedApps = 0;
                for (ApplicationInfo appInfo : allApps) {
                    if ((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0 && !includeSystemApps)
                        continue;
                    String s = appInfo.packageName;
                    if (avManager.scanListener != null && reportProgress)
                        avManager.scanListener.onFile(s, totalApps, scannedApps);
                    AppScanStatus appscanstatus = scanApp(s, appInfo.sourceDir);
                    appList.add(appscanstatus);
                    if (!appscanstatus.isClean())
                        failedResult = appscanstatus.scanResult;
                    scannedApps++;
                }
            } catch (Exception exception) {
                AppLogger.errorWithCause("ScanThread scan all apps", exception);
                // Any exception ends the loop; apps scanned so far stay in appList and the whole
                // scan reports code 5.
                failedResult = 5;
            }
        } else {
            failedResult = 0;
            totalApps = 0;
        }
        if (scanStorage) {
            avManager.lastFileScanDate = new Date();
            ArrayList<FileScanResult> fileResult = new ArrayList<>();
            FileScanResult filescanresult;
            if (includeSystemApps)
                collectFiles(Environment.getRootDirectory(), fileResult);
            collectFiles(Environment.getExternalStorageDirectory(), fileResult);
            totalFiles = fileResult.size();
            for (FileScanResult fileScanResult : fileResult) {
                filescanresult = scanFile(fileScanResult.fileName, fileScanResult.filePath);
                // Files that scan clean (0) are dropped, so fileList holds only findings and
                // errors.
                if (!(filescanresult.scanResult == 0))
                    fileList.add(filescanresult);
            }
        }
        if (packageName != null) {
            avManager.lastScanDate = new Date();
            AppScanStatus appScanStatus;
            try {
                ApplicationInfo appInfo = packagemanager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appScanStatus = scanApp(packageName, appInfo.sourceDir);
            } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
                appScanStatus = new AppScanStatus(packageName);
                // A package the package manager cannot find is recorded with code 3 instead of
                // being scanned.
                appScanStatus.scanResult = 3;
            }
            appList.add(appScanStatus);
            // Setting totalApps to 1 makes the check below publish this single result.
            totalApps = 1;
        }
        if (file != null) {
            avManager.lastFileScanDate = new Date();
            FileScanResult fileScanResult = scanFile(file.getName(), file.getAbsolutePath());
            fileList.add(fileScanResult);
        } else {
            fileCount = totalFiles;
        }
        // Results are published for a full scan, a single-package scan or any failure code; a run
        // with no app work leaves scanResults alone.
        if (scanAllApps || totalApps > 0 || !(failedResult == 0)) {
            avManager.scanResults = appList;
            if (avManager.scanListener != null)
                avManager.scanListener.onResults(appList, trigger, failedResult);
        }
        if(fileCount > 0)
            avManager.fileScanResults = fileList;
    }

    private AppScanStatus scanApp(String appPackage, String appSourceDir) {
        AppScanStatus appscanstatus = new AppScanStatus(appPackage);
        try {
            if (avManager.scanner == null) {
                AppLogger.warn("scanApp m_scanner null, " + appSourceDir + File.separator + appPackage);
                appscanstatus.scanResult = -1;
            } else {
                // A null sweep result means nothing was found (0); any non-null result gives 1.
                if (avManager.scanner.sweepFile(appSourceDir) == null) {
                    appscanstatus.scanResult = 0;
                } else {
                    appscanstatus.scanResult = 1;
                }
            }
        } catch (SaviException saviexception) {
            // An out-of-date virus data error still counts the app as clean; other engine errors
            // give 5.
            if (saviexception.getErrorCode() == SaviException.DALVAVIO_SAVI_ERROR_OLD_VIRUS_DATA) {
                appscanstatus.scanResult = 0;
            } else {
                AppLogger.warnWithCause("scanApp " + appPackage + " " + appSourceDir, saviexception);
                appscanstatus.scanResult = 5;
            }
        } catch (Throwable throwable) {
            AppLogger.warnWithCause("scanApp " + appSourceDir + File.separator + appPackage, throwable);
            appscanstatus.scanResult = -1;
        }
        return appscanstatus;
    }

    private FileScanResult scanFile(String fileName, String filePath) {
        FileScanResult filescanresult = new FileScanResult(fileName, filePath);
        try {
            if (avManager.scanner == null) {
                AppLogger.warn("scanApp m_scanner null, " + filePath + File.separator + fileName);
                filescanresult.scanResult = -1;
            } else {
                if (avManager.scanner.sweepFile(filePath) == null) {
                    filescanresult.scanResult = 0;
                } else {
                    filescanresult.scanResult = 1;
                }
            }
        } catch (SaviException saviexception) {
            if (saviexception.getErrorCode() == SaviException.DALVAVIO_SAVI_ERROR_OLD_VIRUS_DATA) {
                filescanresult.scanResult = 0;
            } else if (saviexception.getErrorCode() == SaviException.DALVAVIO_SAVI_ERROR_COULD_NOT_OPEN) {
                filescanresult.scanResult = 6;
            } else {
                AppLogger.warnWithCause("scanFile " + filePath + File.separator + fileName, saviexception);
                filescanresult.scanResult = 5;
            }
        } catch (Throwable throwable) {
            AppLogger.warnWithCause("scanFile " + filePath + File.separator + fileName, throwable);
            filescanresult.scanResult = -1;
        }
        return filescanresult;
    }

    /**
     * Walks the tree depth first, adding every readable non-directory; a missing path, or a
     * listFiles() result of null as for an unreadable directory, adds nothing.
     */
    private void collectFiles(File file, List<FileScanResult> list) {
        if (file.exists()) {
            File fileArray[] = file.listFiles();
            if (fileArray != null) {
                File child = null;
                int i = 0;
                int k = fileArray.length;
                do {
                    if (i >= k)
                        break;
                    child = fileArray[i];
                    if (child.isDirectory()) {
                        collectFiles(child, list);
                    } else if (child.canRead()) {
                        list.add(new FileScanResult(child.getName(), child.getAbsolutePath()));
                    }
                    i++;
                } while (true);
            }
        }
    }
}
