/*
 * Finding states; VirusRecord hashes the ordinal, so reordering changes hashes.
 */
package com.renmeno.devicerepair.metrics;

public enum VirusStatus {
	Virus, Ignore, Clean
}
