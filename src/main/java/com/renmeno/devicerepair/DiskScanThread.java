/*
 * Starts a disk scan on its own thread. It replaces the disk's volume list with a root node. If
 * the public Download folder has entries, it adds a downloads node with one child per entry and
 * sums their lengths into that node. It then hands an iterator over the installed applications to
 * TestDisk.scanNextPackage, which continues package by package through CacheSizeObserver
 * callbacks. Any exception ends the scan by clearing the disk's scanning flag and progress.
 */
package com.renmeno.devicerepair;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

final class DiskScanThread extends Thread
{
    final String rootLabel;
    final String downloadsLabel;
    final TestDisk disk;
    
    DiskScanThread(final TestDisk disk, final String rootLabel, final String downloadsLabel) {
        super();
        this.disk = disk;
        this.rootLabel = rootLabel;
        this.downloadsLabel = downloadsLabel;
    }
    
    @Override
    public final void run() {
        this.disk.volumes = new ArrayList<StorageNode>();
        final StorageNode rootNode = new StorageNode(this.disk);
        rootNode.name = this.rootLabel;
        rootNode.category = DiskCategory.ROOT;
        // The root must sit at index 0, because CacheSizeObserver attaches cache nodes to
        // volumes.get(0).
        this.disk.volumes.add(rootNode);
        try {
            final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory("Download");
            final File[] listFiles = externalStoragePublicDirectory.listFiles();
            // listFiles returns null when the folder is missing or unreadable, and an empty array
            // when it has no entries; neither case adds a downloads node.
            if (listFiles != null && listFiles.length > 0) {
                final StorageNode downloadsNode = new StorageNode(this.disk);
                downloadsNode.name = this.downloadsLabel;
                downloadsNode.file = externalStoragePublicDirectory;
                downloadsNode.category = DiskCategory.DOWNLOADS;
                this.disk.volumes.add(downloadsNode);
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    final File file = listFiles[i];
                    final StorageNode fileNode = new StorageNode(this.disk);
                    fileNode.name = file.getName();
                    fileNode.path = file.getAbsolutePath();
                    fileNode.file = file;
                    final StorageNode storageNode = fileNode;
                    final long size = file.length();
                    storageNode.size = size;
                    final StorageNode storageNode2 = downloadsNode;
                    // The downloads total is the sum of each entry's length; for example, entries
                    // of 10, 20 and 30 bytes give 60.
                    storageNode2.size += file.length();
                    fileNode.category = DiskCategory.FILE;
                    downloadsNode.addChild(fileNode);
                }
            }
            // Flag 128 is PackageManager.GET_META_DATA.
            final List<ApplicationInfo> installedApplications = this.disk.context.getPackageManager().getInstalledApplications(128);
            final ListIterator<ApplicationInfo> listIterator = installedApplications.listIterator();
            // Each package's share of the 100-point progress, such as 2.5 for 40 apps; with float
            // division, an empty list gives Infinity rather than an exception.
            this.disk.unusedRatio = 100.0f / installedApplications.size();
            TestDisk.scanNextPackage(this.disk, listIterator);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.disk.scanning = false;
            this.disk.progress = 0.0f;
        }
    }
}
