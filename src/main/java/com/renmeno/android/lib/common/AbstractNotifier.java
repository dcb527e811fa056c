package com.renmeno.android.lib.common;

/**
 * Empty base type with no members.
 */
public abstract class AbstractNotifier
{
}
