/*
 * Base for a single repair check. execute records a start time, then calls the subclass check only
 * when the test is enabled and either auto-run is off or the SIM is ready; otherwise it sets a
 * not-run, SIM or disabled result. Subclasses supply check, fix and cleanup and report through the
 * protected setters. If a report was requested, the status and raw data go to the daily stats
 * database. Any exception marks the result failed, and writeResult maps the result onto one of
 * four report tags.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renmeno.data.XmlWriter;
import com.renmeno.devicerepair.stats.RepairDataStore;

import java.util.Date;
import java.util.Objects;

public abstract class RepairTest
{
    private String name;
    private TestResult result;
    private int priority;
    private String description;
    private Date timestamp;
    private int totalValue;
    private boolean needsFix;
    private boolean visible;
    private boolean autoRun;
    private boolean enabled;
    private int timeoutMs;
    private boolean persistent;
    private boolean reportRequested;
    
    /**
     * The defaults are: not run, visible, auto-run, enabled, persistent, no report, priority -1
     * and a 300000 ms (5 minute) timeout.
     */
    public RepairTest() {
        super();
        this.result = TestResult.TestResultNotRun;
        this.needsFix = false;
        this.visible = true;
        this.autoRun = true;
        this.priority = -1;
        this.enabled = true;
        this.timeoutMs = 300000;
        this.persistent = true;
        this.reportRequested = false;
    }
    
    public void appendToReport(final XmlWriter xmlWriter) {
    }
    
    public final void execute(final Context context) {
        // The timestamp is taken before the check, so it marks the start of the run even when the
        // check throws.
        this.timestamp = new Date();
        try {
            // Resetting first means a result from an earlier run never survives a skipped check.
            this.result = TestResult.TestResultNotRun;
            if (this.enabled) {
                final int simState = RepairManager.getSimState();
                // Tests that called disableAutoRun run whatever the SIM state. For example,
                // autoRun true with the SIM absent gives TestResultNotRunSim without calling
                // check.
                if (!this.autoRun || simState == TelephonyManager.SIM_STATE_READY) {
                    this.check(context);
                }
                else {
                    // Any other state leaves the result as not run.
                    switch (simState) {
                        case TelephonyManager.SIM_STATE_ABSENT: {
                            this.result = TestResult.TestResultNotRunSim;
                            break;
                        }
                        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED: {
                            this.result = TestResult.TestResultLockedSim;
                            break;
                        }
                    }
                }
            }
            else {
                this.result = TestResult.TestResultDisabled;
            }
            // Reporting also follows skipped and disabled outcomes, and is skipped when no
            // database is available.
            if (this.reportRequested) {
                final RepairDataStore database = DailyStatsManager.getDatabase();
                if (database != null) {
                    this.sendTo(database);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // This also catches exceptions from check and sendTo, overwriting any result they set.
            this.result = TestResult.TestResultFailed;
        }
    }
    
    public void setRawData(final byte[] array) {
    }
    
    /**
     * Only TestResultFailed triggers fix; TestResultFailedManualFix does not.
     */
    public final void retryIfFailed(final Context context) {
        if (this.result == TestResult.TestResultFailed) {
            this.fix(context);
        }
    }
    
    protected abstract void check(final Context p0);
    
    protected abstract void fix(final Context p0);
    
    public abstract void cleanup(final Context p0);
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    public final TestResult getResult() {
        return this.result;
    }
    
    protected final void setResult(final TestResult result) {
        this.result = result;
    }
    
    public final boolean isNeedsFix() {
        return this.needsFix;
    }
    
    protected final void setNeedsFix(final boolean needsFix) {
        this.needsFix = needsFix;
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    protected final void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    protected final void disableAutoRun() {
        this.autoRun = false;
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public final String getDescription() {
        return this.description;
    }
    
    public final void setDescription(final String description) {
        this.description = description;
    }
    
    public final int getTimeoutMs() {
        return this.timeoutMs;
    }
    
    protected String getDetails() {
        return "";
    }
    
    public final void disableTimeout() {
        this.timeoutMs = -1;
    }
    
    public final Date getTimestamp() {
        return this.timestamp;
    }
    
    public final boolean isPersistent() {
        return this.persistent;
    }
    
    public final void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }
    
    protected final void writeResult(final XmlWriter xmlWriter) {
        xmlWriter.startTag(ReportKeys.dinfoResultKey);
        // Every one of the nine results maps to a tag: OK and Fixed to success, both failures to
        // fail, Notification to notif, and the four not-run kinds to noexec.
        switch (this.result) {
            case TestResultOK:
            case TestResultFixed: {
                xmlWriter.emptyTag(ReportKeys.successKey);
                break;
            }
            case TestResultFailed:
            case TestResultFailedManualFix: {
                xmlWriter.emptyTag(ReportKeys.failKey);
                break;
            }
            case TestResultNotification: {
                xmlWriter.emptyTag(ReportKeys.notifKey);
                break;
            }
            case TestResultNotRun:
            case TestResultNotRunSim:
            case TestResultLockedSim:
            case TestResultDisabled: {
                xmlWriter.emptyTag(ReportKeys.noexecKey);
                break;
            }
        }
        xmlWriter.endTag(ReportKeys.dinfoResultKey);
    }
    
    public final void requestReport() {
        this.reportRequested = true;
    }
    
    public final void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * Compares class, timestamp and result only; a test that never ran has a null timestamp.
     */
    @Override
    public boolean equals(final Object o) {
        return o != null && this.getClass().equals(o.getClass()) && Objects.equals(this.timestamp, ((RepairTest)o).timestamp) && this.result.equals(((RepairTest)o).result);
    }
    
    /**
     * Built from what equals compares: class, timestamp (0 when the test never ran) and result.
     */
    @Override
    public int hashCode() {
        // 527 is 17 times 31; for example, class hash h, no timestamp and TestResultOK (ordinal 4)
        // give (h+527)*961 + 4.
        return ((this.getClass().hashCode() + 527) * 31
                + (this.timestamp == null ? 0 : Long.valueOf(this.timestamp.getTime()).hashCode())) * 31 + this.result.ordinal();
    }
    
    public byte[] getRawData() {
        return null;
    }
    
    public void sendTo(final RepairDataStore repairDataStore) {
        // Passes -1L along with the raw data, which is null unless a subclass overrides
        // getRawData.
        repairDataStore.storeTestStatus(this, -1L, this.getRawData());
    }
    
    public final void forceResult(final TestResult result) {
        // This is public, unlike setResult, so code outside subclasses can set the result.
        this.result = result;
    }
}
