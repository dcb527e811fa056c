package com.renmeno.android.lib.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renmeno.data.AppLogger;

import java.io.File;

public final class RootDetector
{
	/**
	 * Checks the fixed paths in order and returns the first that exists, or null if none exists or
	 * the lookup throws. Logging happens only when aLog is true.
	 */
	public static String findSu(boolean aLog)
	{
		String suPath = null;
		String[]  suFiles = new String[] 
				{
				"/system/bin/su",
				"/system/xbin/su",
				};
		
		try
		{
			for ( int i=0; i<suFiles.length; i++ )
			{
				File f = new File( suFiles[i] );
				if ( f.exists() )
				{
					suPath = suFiles[i];
					break;
				}
			}
		}
		catch ( Exception e )
		{
			suPath = null;
			if ( aLog )
			{
				AppLogger.fatal( "Error when trying to find su: "+e.getMessage() );
			}
		}
		
		if ( suPath != null )
		{
			if ( aLog )
			{
				AppLogger.fatal( "Su found. Assuming device is rooted." );
			}
		}
		else if ( aLog )
		{
			AppLogger.fatal( "Can't find su. Assuming device is not rooted." );
		}
		
		return suPath;
	}
	
	
	/**
	 * Same lookup as findSu, but never logs.
	 */
	public static boolean isRooted( )
	{
		return findSu( false ) != null;
	}
	
	
	public static boolean canCaptureScreen( Context pContext )
	{
		// Both the frame buffer permission and an existing screencap binary are needed. The
		// permission alone is not enough.
		boolean	hasPermission = pContext.getPackageManager( ).checkPermission( "android.permission.READ_FRAME_BUFFER", pContext.getPackageName( ) ) == PackageManager.PERMISSION_GRANTED;
		
		return hasPermission && findScreencapBinary( ) != null;
	}
	
	
	public static boolean isRootedAndCanCapture( )
	{
		return isRooted( ) && findScreencapBinary( ) != null;
	}
	
	
	/**
	 * Holds the cached screencap path. Only a found path is cached, so a miss repeats the file
	 * check on every call.
	 */
	private static String	screencapPath	= null;
	
	
	public static String findScreencapBinary( )
	{
		String[]	screencapPaths	= new String[]
									{
				"/system/bin/screencap",
									};
		
		// the path is looked up once and then cached
		if ( screencapPath == null )
		{
			try
			{
				for ( int i = 0; i < screencapPaths.length; i++ ) {
					File f = new File( screencapPaths[ i ] );
					if ( f.exists( ) ) {
						screencapPath = screencapPaths[ i ];
						break;
					}
				}
			}
			catch ( Exception e )
			{
				AppLogger.fatal( "Error when trying to find app: " + e.getMessage( ) );
			}
		}
		
		return screencapPath;
	}
}
