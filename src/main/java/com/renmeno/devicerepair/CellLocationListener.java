/*
 * Turns each cell-location change into a timestamped tower record. GSM locations supply cell id
 * and area code, and CDMA locations supply base station id and network id. Operator codes, network
 * type and signal strength then come from the RepairManager's device info. A record with a -1 cell
 * id or area code, or any failure while filling it, is logged and dropped, so only complete
 * records reach the daily stats database.
 */
package com.renmeno.devicerepair;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.renmeno.data.AppLogger;
import com.renmeno.devicerepair.metrics.CellTowerRecord;
import com.renmeno.error.ClientException;

import java.util.Date;

final class CellLocationListener extends PhoneStateListener
{
    public CellLocationListener() {
    }
    
    @Override
    public final void onCellLocationChanged(final CellLocation cellLocation) {
        final CellTowerRecord tower = new CellTowerRecord(new Date());
        try {
            if (cellLocation instanceof GsmCellLocation) {
                final GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
                tower.setCellId(gsmCellLocation.getCid());
                tower.setLac(gsmCellLocation.getLac());
            }
            else if (cellLocation instanceof CdmaCellLocation) {
                final CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cellLocation;
                tower.setCellId(cdmaCellLocation.getBaseStationId());
                tower.setLac(cdmaCellLocation.getNetworkId());
            }
            else {
                // An unknown location type is marked -1, so the check below rejects it.
                AppLogger.error("cellLocation instance: " + cellLocation.getClass().toString());
                tower.setCellId(-1);
            }
            // This also rejects GSM fixes where the platform reports -1 for an unknown cid or lac.
            if (tower.getCellId() == -1 || tower.getLac() == -1) {
                throw new ClientException("DailyStatsManager-invalid cell info");
            }
            // getInstance throws if RepairManager.init has not run; the catch below turns that
            // into a logged skip.
            tower.setMcc(RepairManager.getInstance().getDeviceInfo().getMcc());
            tower.setMnc(RepairManager.getInstance().getDeviceInfo().getMnc());
            tower.setNetworkType(RepairManager.getInstance().getDeviceInfo().getNetworkTypeName());
            tower.setRssi(RepairManager.getInstance().getDeviceInfo().getSignalDbm());
        }
        catch (Exception ex) {
            AppLogger.errorWithCause("onCellLocationChanged : ", ex);
            return;
        }
        // This call is outside the try, so a failure while storing is not caught by the handler
        // above.
        DailyStatsManager.getDatabase().storeTower(tower);
    }
}
