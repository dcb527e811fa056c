/*
 * Holder for one storage volume's name, path, label, free bytes and size, linked to a TestDisk.
 */
package com.renmeno.devicerepair;

public final class StorageInfo
{
    final TestDisk disk;
    public String name;
    public String path;
    public String label;
    public long freeBytes;
    public long size;
    
    public StorageInfo(final TestDisk disk) {
        super();
        this.disk = disk;
    }
}
