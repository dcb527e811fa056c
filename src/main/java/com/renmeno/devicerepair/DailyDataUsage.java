/*
 * Per-application usage record for one day. It extends CtApplication with Wi-Fi and cellular byte
 * counts split by direction, percentages, uptime, screen time and a set of process ids, stamped
 * with local midnight of the day it was built. Equality and hashing use packageName alone, so
 * records of the same package count as equal whatever their date or version. The isWithin checks
 * compare fields against static thresholds in TestProcessBase, and loadUsageFromDb copies stored
 * byte counts and percentages from the daily stats database.
 */
package com.renmeno.devicerepair;

import com.renmeno.data.AppLogger;
import com.renmeno.data.CtApplication;
import com.renmeno.devicerepair.metrics.AppDataUsage;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public final class DailyDataUsage extends CtApplication
{
    public int count;
    public int trafficUid;
    public long uptime;
    public float memoryPercent;
    public long wifiRxBytes;
    public long cellRxBytes;
    public float cellPercent;
    public long wifiTxBytes;
    public long cellTxBytes;
    public float wifiPercent;
    public Date date;
    public long screenTime;
    public HashSet<Integer> pids;
    
    public DailyDataUsage() {
        super();
        this.uptime = 0L;
        this.memoryPercent = 0.0f;
        this.wifiRxBytes = 0L;
        this.cellRxBytes = 0L;
        this.cellPercent = 0.0f;
        this.wifiTxBytes = 0L;
        this.cellTxBytes = 0L;
        this.wifiPercent = 0.0f;
        this.pids = new HashSet<Integer>();
        // local midnight of today
        final Calendar instance = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so AM_PM is set to 0 along with it to give 00:00;
        // HOUR 0 on its own would leave an afternoon time at 12:00.
        instance.set(Calendar.AM_PM, 0);
        instance.set(Calendar.HOUR, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        this.date = instance.getTime();
    }
    
    @Override
    public final boolean equals(final Object o) {
        // packageName must be non-null here and in hashCode, since both call methods on it.
        return o != null && o instanceof DailyDataUsage && this.packageName.equals(((DailyDataUsage)o).packageName);
    }
    
    @Override
    public final int hashCode() {
        return this.packageName.hashCode();
    }
    
    @Override
    public final String toString() {
        return new StringBuffer().append(this.packageName).append(" ").append(this.name).append(": ").append(this.cpuPercent).toString();
    }
    
    public final boolean isWithinCountLimit() {
        // A cpuPercent at or above firstThreshold fails unless attributes contains "S", which
        // exempts the app; null attributes means no exemption.
        return !(this.cpuPercent >= TestProcessBase.firstThreshold) || (this.attributes != null && this.attributes.contains("S"));
    }
    
    public final boolean isWithinDataLimit() {
        // Same rule as above, applied to memoryPercent against secondThreshold.
        return !(this.memoryPercent >= TestProcessBase.secondThreshold) || (this.attributes != null && this.attributes.contains("S"));
    }
    
    public final boolean isWithinTotalLimit() {
        // Sums all four byte counts and compares the total with defaultMemoryLimit; for example,
        // 1000+2000+300+400 = 3700 passes when the limit is 3700 or more.
        return this.cellRxBytes + this.wifiRxBytes + this.cellTxBytes + this.wifiTxBytes <= TestProcessBase.defaultMemoryLimit;
    }
    
    public final boolean isWithinCellLimit() {
        // Unlike the CPU and memory checks, the cell and Wi-Fi checks have no "S" exemption.
        return !(this.cellPercent >= TestProcessBase.thirdThreshold);
    }
    
    public final boolean isWithinWifiLimit() {
        return !(this.wifiPercent >= TestProcessBase.fourthThreshold);
    }
    
    public final boolean loadUsageFromDb() {
        try {
            final DailyDataUsage appUsage = DailyStatsManager.getDatabase().getAppUsage(this.packageName, this.version);
            if (appUsage != null) {
                final AppDataUsage appData = DailyStatsManager.getDatabase().getAppData(this.packageName, this.version);
                // Copies only when the stored totals are nonzero and differ from the usage sums.
                // rxBytes is compared with cell rx+tx, and txBytes with Wi-Fi rx+tx. For example,
                // stored rx 500 against a cell sum of 300 copies the fields, while matching sums
                // return false and leave them unchanged.
                if ((appData.rxBytes != 0L || appData.txBytes != 0L) && (appData.rxBytes != appUsage.cellRxBytes + appUsage.cellTxBytes || appData.txBytes != appUsage.wifiRxBytes + appUsage.wifiTxBytes)) {
                    this.cellPercent = appUsage.cellPercent;
                    this.wifiPercent = appUsage.wifiPercent;
                    this.wifiRxBytes = appUsage.wifiRxBytes;
                    this.cellRxBytes = appUsage.cellRxBytes;
                    this.wifiTxBytes = appUsage.wifiTxBytes;
                    this.cellTxBytes = appUsage.cellTxBytes;
                    return true;
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including a null appData, is logged and reported as false.
            AppLogger.errorWithCause("setDataUsageFromDBInTheLast24Hours", ex);
        }
        return false;
    }
}
