/*
 * Per-app metric kinds; four names match ReportKeys element strings.
 */
package com.renmeno.devicerepair.metrics;

public enum AppMetric {
	app_cpu, app_memory, app_virus, app_datatotal, app_datatotal_cellper, app_datatotal_wifiper
}
