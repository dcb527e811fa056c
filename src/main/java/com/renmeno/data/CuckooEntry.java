/*
 * Key/value pair that CuckooMap moves whole between its two tables.
 */
package com.renmeno.data;

final class CuckooEntry
{
	Object key, value;
	
	CuckooEntry(Object k, Object v)
	{
		key = k;
		value = v;
	}
}
