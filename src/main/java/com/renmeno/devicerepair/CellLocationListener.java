package com.renmeno.devicerepair;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.metrics.DeviceStatusRecord;
import com.renmeno.error.ClientException;

import java.util.Date;

final class CellLocationListener extends PhoneStateListener
{
    public CellLocationListener() {
    }
    
    @Override
    public final void onCellLocationChanged(final CellLocation cellLocation) {
        // The record's CPU and memory fields are reused to carry cell id and area or network id,
        // so readers of stored towers must map them back the same way.
        final DeviceStatusRecord deviceStatusRecord = new DeviceStatusRecord(new Date());
        try {
            if (cellLocation instanceof GsmCellLocation) {
                final GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
                deviceStatusRecord.setCpuUsage(gsmCellLocation.getCid());
                deviceStatusRecord.setMemoryUsage(gsmCellLocation.getLac());
            }
            else if (cellLocation instanceof CdmaCellLocation) {
                final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cellLocation;
                deviceStatusRecord.setCpuUsage(cdmaCellLocation.getBaseStationId());
                deviceStatusRecord.setMemoryUsage(cdmaCellLocation.getNetworkId());
            }
            else {
                // An unknown location type is marked -1, so the check below rejects it.
                AppLogger.error("cellLocation instance: " + cellLocation.getClass().toString());
                deviceStatusRecord.setCpuUsage(-1);
            }
            // A -1 in either field means the tower was not identified; the record is dropped
            // rather than stored half filled.
            if (deviceStatusRecord.getCpuUsage() == -1 || deviceStatusRecord.getMemoryUsage() == -1) {
                throw new ClientException("DailyStatsManager-invalid cell info");
            }
            deviceStatusRecord.setBatteryLevel(RepairManager.getInstance().getDeviceInfo().getMcc());
            deviceStatusRecord.setDataUsage(RepairManager.getInstance().getDeviceInfo().getMnc());
            deviceStatusRecord.setAppId(RepairManager.getInstance().getDeviceInfo().getNetworkTypeName());
            deviceStatusRecord.setScreenTime(RepairManager.getInstance().getDeviceInfo().getSignalDbm());
        }
        catch (Exception ex) {
            // Any failure, including the missing-init error from getInstance, skips storing so no
            // partial tower record reaches the database.
            AppLogger.errorWithCause("onCellLocationChanged : ", ex);
            return;
        }
        DailyStatsManager.getDatabase().storeTower(deviceStatusRecord);
    }
}
