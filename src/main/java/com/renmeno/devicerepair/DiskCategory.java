package com.renmeno.devicerepair;

/**
 * Values of StorageNode.category, used by the storage cleaner. They are compile-time constants so
 * that TestDisk can switch on them.
 */
public final class DiskCategory
{
    /** The app-cache root; cleaning it frees all app caches. */
    public static final int ROOT = 1;
    /** The Download folder; its checkbox toggles all its children. */
    public static final int DOWNLOADS = 2;
    /**
     * An alias of DOWNLOADS; a switch may have only one of the two as a case label.
     */
    public static final int GROUP = DOWNLOADS;
    /** One app's cache; the node path holds the package name. */
    public static final int CACHE = 3;
    /**
     * Equal to CACHE, so the same rule holds.
     */
    public static final int APP = CACHE;
    /** A file in the Download folder; cleaning it deletes the file. */
    public static final int FILE = 4;

    private DiskCategory()
    {
    }
}
