/*
 * Mutable location settings: starts disabled, with zero count, timeout and retries, and level 1.
 */
package com.renmeno.data;

public final class LocationSettings {

    public int count = 0;

    public int timeout = 0;

    public int retries = 0;

    public boolean enabled = false;

    public int level = 1;

    public LocationSettings() {
    }
}
