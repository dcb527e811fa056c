/*
 * Possible outcomes of a repair test; the declaration order is the sort order TestOrderComparator
 * uses, putting failures first.
 */
package com.renmeno.devicerepair;

public enum TestResult
{
    TestResultFailed,
    TestResultFailedManualFix,
    TestResultNotification,
    TestResultFixed,
    TestResultOK,
    TestResultNotRun,
    TestResultNotRunSim,
    TestResultLockedSim,
    TestResultDisabled;
}
