/*
 * Shared, mutable static defaults for date formatting: the US locale and a year-month-day pattern.
 */
package com.renmeno.devicerepair.config;

import java.util.Locale;

public final class DateFormats {
	
	public static Locale locale=Locale.US;
	
	public static String datePattern = "yyyy-MM-dd";

}
