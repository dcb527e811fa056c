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
    boolean reportProgress;
    private File file;
    int trigger;

    public ScanThread(DalvavioAvManager sophosavmanager, boolean flag,
                      boolean flag1, String s, boolean flag2, int i) {
        super();
        avManager = sophosavmanager;
        scanAllApps = flag;
        includeSystemApps = flag1;
        scanStorage = false;
        packageName = s;
        file = null;
        reportProgress = flag2;
        trigger = i;
    }

    @Override
    public final void run() {
        PackageManager packagemanager = avManager.context.getPackageManager();
        List<AppScanStatus> appList = new ArrayList<>();
        List<FileScanResult> fileList = new ArrayList<>();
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
                        // 0x81: FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP
                        if ((appInfo.flags & 0x81) == 0)
                            totalApps++;
                    }
                }

                failedResult = 0;
                int scannedApps = 0;
                for (ApplicationInfo applicationinfo3 : allApps) {
                    if ((applicationinfo3.flags & 0x81) > 0 && !includeSystemApps)
                        continue;
                    String s = applicationinfo3.packageName;
                    if (avManager.scanListener != null && reportProgress)
                        avManager.scanListener.onFile(s, totalApps, scannedApps);
                    AppScanStatus appscanstatus = scanApp(s, applicationinfo3.sourceDir);
                    appList.add(appscanstatus);
                    if (!appscanstatus.isClean())
                        failedResult = appscanstatus.scanResult;
                    scannedApps++;
                }
            } catch (Exception exception) {
                AppLogger.errorWithCause("ScanThread scan all apps", exception);
                failedResult = 5;
            }
        } else {
            failedResult = 0;
            totalApps = 0;
        }
        if (scanStorage) {
            avManager.lastFileScanDate = new Date();
            boolean flag1 = includeSystemApps;
            ArrayList<FileScanResult> fileResult = new ArrayList<>();
            FileScanResult filescanresult;
            if (flag1)
                collectFiles(Environment.getRootDirectory(), fileResult);
            collectFiles(Environment.getExternalStorageDirectory(), fileResult);
            totalFiles = fileResult.size();
            for (FileScanResult fileScanResult : fileResult) {
                filescanresult = scanFile(fileScanResult.fileName, fileScanResult.filePath);
                if (!(filescanresult.scanResult == 0))
                    fileList.add(filescanresult);
            }
        }
        if (packageName != null) {
            avManager.lastScanDate = new Date();
            AppScanStatus appscanstatus1;
            try {
                ApplicationInfo applicationinfo1 = packagemanager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appscanstatus1 = scanApp(packageName, applicationinfo1.sourceDir);
            } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
                appscanstatus1 = new AppScanStatus(packageName);
                appscanstatus1.scanResult = 3;
            }
            appList.add(appscanstatus1);
            totalApps = 1;
        }
        if (file != null) {
            avManager.lastFileScanDate = new Date();
            FileScanResult filescanresult1 = scanFile(file.getName(), file.getAbsolutePath());
            fileList.add(filescanresult1);
        } else {
            fileCount = totalFiles;
        }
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
                if (avManager.scanner.sweepFile(appSourceDir) == null) {
                    appscanstatus.scanResult = 0;
                } else {
                    appscanstatus.scanResult = 1;
                }
            }
        } catch (SaviException saviexception) {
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

    private FileScanResult scanFile(String s, String s1) {
        FileScanResult filescanresult = new FileScanResult(s, s1);
        try {
            if (avManager.scanner == null) {
                AppLogger.warn("scanApp m_scanner null, " + s1 + File.separator + s);
                filescanresult.scanResult = -1;
            } else {
                if (avManager.scanner.sweepFile(s1) == null) {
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
                AppLogger.warnWithCause("scanFile " + s1 + File.separator + s, saviexception);
                filescanresult.scanResult = 5;
            }
        } catch (Throwable throwable) {
            AppLogger.warnWithCause("scanFile " + s1 + File.separator + s, throwable);
            filescanresult.scanResult = -1;
        }
        return filescanresult;
    }

    private void collectFiles(File file, List<FileScanResult> list) {
        if (file.exists()) {
            File fileArray[] = file.listFiles();
            if (fileArray != null) {
                File file1 = null;
                File fileArray2[] = fileArray;
                int i = 0;
                int k = fileArray2.length;
                do {
                    if (i >= k)
                        break;
                    file1 = fileArray2[i];
                    if (file1.isDirectory()) {
                        collectFiles(file1, list);
                    } else if (file1.canRead()) {
                        list.add(new FileScanResult(file1.getName(), file1.getAbsolutePath()));
                    }
                    i++;
                } while (true);
            }
        }
    }
}
