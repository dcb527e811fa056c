package com.renmeno.android.lib.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter
{
	/**
	 * Stays null until setPattern is called. formatWithColon needs it set.
	 */
	SimpleDateFormat	formatter;
	
	
	public void setPattern( String pattern )
	{
		formatter = new SimpleDateFormat( pattern, Locale.ENGLISH );
	}
	
	
	public String formatWithColon( Date now )
	{
		final StringBuilder buf = new StringBuilder( formatter.format( now ) );
		// Inserts a colon before the last two characters. For example, "+0200" becomes "+02:00".
		return buf.insert( buf.length( ) - 2, ':' ).toString( );
	}
}
