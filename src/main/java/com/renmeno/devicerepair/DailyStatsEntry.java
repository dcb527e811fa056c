/*
 * Plain holder for a named daily stats event, with start and end times and an auto-fixed flag,
 * linked to a DailyStatsManager; the boxed fields may be null.
 */
package com.renmeno.devicerepair;

public final class DailyStatsEntry
{
    public String name;
    public Long timestamp;
    public Long endTime;
    public Boolean autoFixed;
    final DailyStatsManager manager;
    
    public DailyStatsEntry(final DailyStatsManager manager) {
        super();
        this.manager = manager;
    }
}
