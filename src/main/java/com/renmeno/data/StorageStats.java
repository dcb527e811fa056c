package com.renmeno.data;

/**
 *	The free and total bytes of one storage volume.
 */
public final class StorageStats
{
/**
 * Sizes are longs, since an int overflows past 2147483647 bytes, about 2 GB.
 */
public String path = null;
public long freeBytes = 0;
public long totalBytes = 0;
public String kind = null;
}
