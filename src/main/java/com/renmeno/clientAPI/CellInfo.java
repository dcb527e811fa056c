package com.renmeno.clientAPI;

/**
 * One radio cell seen by the device.
 */
public class CellInfo {
	/**
	 * Plain data without checks; unset numbers stay 0 and texts null.
	 */
	public int cellId;
	public int lac;
	public int psc;
	public int signal;
	public String networkType;
	public String signalType;
}
