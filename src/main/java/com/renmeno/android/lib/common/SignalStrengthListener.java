package com.renmeno.android.lib.common;

import android.annotation.SuppressLint;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Pair;

import com.renmeno.data.AppLogger;

final class SignalStrengthListener
	extends PhoneStateListener
{
	final DeviceInfoProvider owner;
	
	
	SignalStrengthListener( DeviceInfoProvider owner )
	{
		this.owner = owner;
	}
	
	
	@Override
	@SuppressLint( "NewApi" )
	public void onSignalStrengthsChanged( SignalStrength pSignalStrengths )
	{
		super.onSignalStrengthsChanged( pSignalStrengths );
		
		// A GSM value of 99 means unknown, so that case falls to the level branch.
		if ( pSignalStrengths.isGsm( ) && pSignalStrengths.getGsmSignalStrength( ) != 99 ) {
			final int asu = pSignalStrengths.getGsmSignalStrength( );
			
			// Maps ASU 0..31 to a percentage. 31 gives 100 and 15 gives 48.
			owner.signalPercent = ( int ) ( asu * 100.0f / 31.0f );
			
			int level = pSignalStrengths.getLevel( );
			if ( level > 4 )
				level = 4;
			if ( ( asu == 0 ) && ( level != 0 ) ) {
				// An ASU of 0 with a nonzero level is treated as unreliable, so the 0..4 level
				// scale of 25 per step is used.
				owner.signalPercent = level * 25;
			}
			
			if ( asu < 0 ) {
				owner.signalDbm = asu;
			} else {
				// Converts ASU to dBm. For example, 31 gives -51.
				owner.signalDbm = ( asu * 2 ) - 113;
			}
		} else {
			int level = pSignalStrengths.getLevel( );
			if ( level > 4 )
				level = 4;
			
			// The level is capped at 4, so the result is at most 100.
			owner.signalPercent = level * 25;
			
			if ( pSignalStrengths.getEvdoDbm( ) < 0 ) {
				owner.signalDbm = pSignalStrengths.getEvdoDbm( );
				if ( AppLogger.isTraceEnabled( ) )
					AppLogger.trace( "ADiagnostics5 : onSignalStrengthsChanged : notGsm Evdo: m_signal=" + owner.signalPercent );
			} else if ( pSignalStrengths.getCdmaDbm( ) < 0 ) {
				owner.signalDbm = pSignalStrengths.getCdmaDbm( );
				if ( AppLogger.isTraceEnabled( ) )
					AppLogger.trace( "ADiagnostics6 : onSignalStrengthsChanged : notGsm Cdma: m_signal=" + owner.signalPercent );
			}
		}
		
		if ( DeviceInfoProvider.helper != null ) {
			for ( Pair pair : DeviceInfoProvider.helper.getSignalQuality( ) ) {
				if ( this.owner.store != null ) {
					( ( Integer ) pair.second ).intValue( );
				}
				
				// type
				if ( ( ( ( Integer ) pair.first ).intValue( ) ) == 0 ) {
					owner.signalPercent = ( ( Integer ) pair.second ).intValue( );
				} else {
					owner.secondSignalPercent = ( ( Integer ) pair.second ).intValue( );
				}
			}
		}
	}
	
	
	@Override
	public void onCellLocationChanged( CellLocation location )
	{
		try {
			if ( location instanceof GsmCellLocation ) {
				final GsmCellLocation loc = ( GsmCellLocation ) location;
				
				// A value of -1 means unknown, so the previous value is kept.
				if ( loc.getCid( ) != -1 )
					owner.cellId = loc.getCid( );
				if ( loc.getLac( ) != -1 )
					owner.legacyLac = loc.getLac( );
			} else if ( location instanceof CdmaCellLocation ) {
				final CdmaCellLocation loc = ( CdmaCellLocation ) location;
				
				if ( loc.getBaseStationId( ) != -1 )
					owner.cellId = loc.getBaseStationId( );
			}
		} catch ( final Exception e ) {}
		
		try {
			owner.lastMcc = owner.getMcc( );
			owner.lastMnc = owner.getMnc( );
		} catch ( Exception e ) {
			AppLogger.errorWithCause( "getMCC / getMNC : ", e );
		}
		
		try {
			owner.lastNetworkTypeName = owner.getNetworkTypeName( );
		} catch ( Exception e ) {
			AppLogger.errorWithCause( "getNetworkType : ", e );
		}
	}
}
