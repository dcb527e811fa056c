package com.renmeno.data;

/**
 *	Handles metadata related to a specified object.
 */
public final class Metadata
{
public String label = null;
public long created = 0;
public long modified = 0;
public String digest = null;
}
