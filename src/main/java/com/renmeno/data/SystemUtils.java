/*
 * Small device and file helpers: reading ro.intact system properties by running getprop, copying
 * the files directly inside a directory, checking whether given packages are installed as system
 * apps, and starting a background report thread. Property, package and copy failures are caught
 * and answered with false, null or nothing rather than thrown.
 */
package com.renmeno.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class SystemUtils {

    /**
     * Returns at once; each call starts its own DownloadWarningThread to do the report.
     */
    public static void reportAsync(String fileName, String url, Throwable e) {
        new DownloadWarningThread(url, fileName, e).start();
    }

    public static boolean isGmsDevice() {
        Process process = null;
        BufferedReader in = null;
        boolean gmsProperty = false;

        try {
            // Only the first line getprop prints is read; the device counts as GMS only when that
            // line is exactly 1.
            process = Runtime.getRuntime().exec("getprop ro.intact.is_gms");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String gmsVal = in.readLine();

            if (!TextUtils.isEmpty(gmsVal) && "1".equals(gmsVal)) {
                gmsProperty = true;
            }
        } catch (Exception e) {
            Log.e("BootReceiver", "failed to get gmsProperty e: " + e);
        } finally {
            // If exec throws, process is still null here.
            if (process != null)
                process.destroy();
        }

        return gmsProperty;
    }

    public static String getSystemProperty(String propertyName) {
        Process process = null;
        BufferedReader in = null;
        String retVal = null;

        try {
            // Callers pass only the part after the ro.intact. prefix; null comes back if the
            // command prints nothing or fails.
            process = Runtime.getRuntime().exec("getprop ro.intact." + propertyName);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            retVal = in.readLine();
            Log.w("MDUtils", "getprop - property: " + propertyName + ", retVal: " + retVal);
        } catch (Exception e) {
            Log.w("MDUtils", "failed to exec getprop e: " + e);
        } finally {
            if (process != null)
                process.destroy();
        }

        return retVal;
    }

    /**
     * Only direct entries are copied into destinationDirectory, which must already exist; a
     * subdirectory fails to open in copyFile and is skipped, and a missing or unreadable source
     * copies nothing.
     */
    public static void copyDirectory(File sourceDirectory, File destinationDirectory) {
        File[] files = sourceDirectory.listFiles();

        if (files != null) {
            for (File f : files) {
                // A destination file of the same name is overwritten.
                File nf = new File(destinationDirectory + File.separator + f.getName());
                SystemUtils.copyFile(f, nf);
            }
        }
    }

    /**
     * Errors are swallowed, so a failed copy can leave a partial destination file; each stream is
     * closed in its own try so one failed close does not skip the other.
     */
    private static void copyFile(File sourceFile, File destinationFile) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destinationFile);
            byte[] buf = new byte[1024];

            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
        } catch (Exception e) {
            //ignored
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True when both of the first two packages are system apps, or when either of the last two is:
     * the first alone gives false, the fourth alone gives true.
     */
    public static boolean hasPreinstalledApps(Context context) {
        boolean hasGMAIL = isSystemApp(context, "com.google.android.gm.lite");
        boolean hasYoutube = isSystemApp(context, "com.google.android.apps.youtube.mango");
        boolean hasOldSearch = isSystemApp(context, "com.google.android.apps.searchlite");
        boolean hasNewSearch = isSystemApp(context, "com.google.android.apps.assistant");

        return ((hasGMAIL && hasYoutube) || hasOldSearch | hasNewSearch);
    }

    /**
     * Counts packages flagged as system apps or as updated system apps; an absent package gives
     * false.
     */
    private static boolean isSystemApp(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                return (pi.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return false;
    }
}
