/*
 * Orders StorageNode objects largest first. A smaller first size returns 1 and equal sizes return
 * 0; for example, sizes 10 and 30 give 1, so 30 sorts ahead. Anything other than a StorageNode
 * throws ClassCastException.
 */
package com.renmeno.devicerepair;

import java.util.Comparator;

final class StorageSizeComparator implements Comparator<Object>
{
    final TestDisk disk;
    
    StorageSizeComparator(final TestDisk disk) {
        super();
        this.disk = disk;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final StorageNode storageNode = (StorageNode)o;
        final StorageNode storageNode2 = (StorageNode)o2;
        if (storageNode.size < storageNode2.size) {
            return 1;
        }
        if (storageNode.size == storageNode2.size) {
            return 0;
        }
        return -1;
    }
}
