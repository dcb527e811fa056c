/*
 * Handles the package-stats callback for one application during a disk scan. When the cache is
 * larger than 50000 bytes, it adds a cache node under the disk's first volume. In every case it
 * then advances the disk's progress and passes the shared iterator back to
 * TestDisk.scanNextPackage, so each callback drives the next step of the chain.
 */
package com.renmeno.devicerepair;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.util.ListIterator;

final class CacheSizeObserver extends IPackageStatsObserver.Stub
{
    final ApplicationInfo appInfo;
    final ListIterator iterator;
    final TestDisk disk;
    final PackageManager packageManager;
    
    CacheSizeObserver(final TestDisk disk, final PackageManager packageManager, final ApplicationInfo appInfo, final ListIterator iterator) {
        super();
        this.disk = disk;
        this.packageManager = packageManager;
        this.appInfo = appInfo;
        this.iterator = iterator;
    }
    
    @Override
    public final void onGetStatsCompleted(final PackageStats packageStats, final boolean succeeded) {
        // A failed callback, or a cache of 50000 bytes or less, adds no node but still advances
        // the scan below.
        if (succeeded && packageStats.cacheSize > 50000L) {
            final StorageNode cacheNode = new StorageNode(this.disk);
            cacheNode.name = this.packageManager.getApplicationLabel(this.appInfo).toString();
            cacheNode.path = packageStats.packageName;
            cacheNode.size = packageStats.cacheSize;
            cacheNode.category = DiskCategory.CACHE;
            // Index 0 is the root node that DiskScanThread adds first.
            this.disk.volumes.get(0).addChild(cacheNode);
        }
        final TestDisk disk = this.disk;
        // unusedRatio is each package's share of 100, set by DiskScanThread; for example, 40 apps
        // give 2.5 per callback.
        disk.progress += this.disk.unusedRatio;
        TestDisk.scanNextPackage(this.disk, this.iterator);
    }
}
