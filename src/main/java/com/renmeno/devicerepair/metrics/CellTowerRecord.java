package com.renmeno.devicerepair.metrics;

import java.util.Date;

/**
 * A cell tower seen at a date. The date-only constructor leaves the numbers at 0 and networkType null.
 */
public final class CellTowerRecord {
	private Date date;
	private int cellId;
	private int lac;
	private int mnc;
	private int mcc;
	private String networkType;
	private int rssi;

	public CellTowerRecord(Date _date) {
		date = _date;
	}

	/**
	 * Note the order mnc before mcc; both are ints, so swapping them still compiles.
	 */
	public CellTowerRecord(Date _date, int _cellId, int _lac, int _mnc, int _mcc, String _networkType, int _rssi) {
		date = _date;
		cellId = _cellId;
		lac = _lac;
		mnc = _mnc;
		mcc = _mcc;
		networkType = _networkType;
		rssi = _rssi;
	}

	/**
	 * Returns the stored Date, not a copy; changing it changes equals and hashCode.
	 */
	public final Date getDate() {
		return date;
	}

	public final int getCellId() {
		return cellId;
	}

	public final void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public final int getLac() {
		return lac;
	}

	public final void setLac(int lac) {
		this.lac = lac;
	}

	public final int getMnc() {
		return mnc;
	}

	public final void setMnc(int mnc) {
		this.mnc = mnc;
	}

	public final int getMcc() {
		return mcc;
	}

	public final void setMcc(int mcc) {
		this.mcc = mcc;
	}

	public final String getNetworkType() {
		return networkType;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final int getRssi() {
		return rssi;
	}

	public final void setRssi(int rssi) {
		this.rssi = rssi;
	}

	/**
	 * Equal records match in every field; dates are compared to the millisecond.
	 */
	@Override
	public final boolean equals(Object obj) {
		// A non-matching type or null returns false.
		if (obj instanceof CellTowerRecord) {
			CellTowerRecord r = (CellTowerRecord) obj;
			// date and networkType must be non-null, or this throws. This means a record built with the
			// one-argument constructor fails here.
			return date.equals(r.date) && cellId == r.cellId && lac == r.lac && mnc == r.mnc && mcc == r.mcc
					&& networkType.equals(r.networkType) && rssi == r.rssi;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		int hash = 17;
		// Also throws on a null date or networkType, so such records cannot go into hashed collections.
		hash = 31 * hash + ((Long) date.getTime()).hashCode();
		// Each step multiplies by 31 and adds the next field, so field order changes the hash.
		hash = 31 * hash + cellId;
		hash = 31 * hash + lac;
		hash = 31 * hash + mnc;
		hash = 31 * hash + mcc;
		hash = 31 * hash + networkType.hashCode();
		hash = 31 * hash + rssi;
		return hash;
	}
}
