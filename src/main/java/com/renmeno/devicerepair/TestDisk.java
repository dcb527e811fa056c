/*
 * Measures free and total space on internal, external and secondary storage, flags low space, and
 * runs a separate package-size scan whose results feed a volume tree that can be cleaned. check
 * rebuilds the entries list on each call and appendToReport writes it in KiB. startScan sets
 * scanning and hands the work to a DiskScanThread; scanNextPackage walks the installed packages
 * one size request at a time and, once the iterator is empty, totals the root volume, sorts
 * children by size and clears scanning. cleanVolumes and scanNextPackage use the context from the
 * one-argument constructor.
 */
package com.renmeno.devicerepair;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

/**
 * Checks the free space of the internal and external storage.
 */
public class TestDisk extends RepairTest {

	private ArrayList<StorageInfo> entries = new ArrayList<StorageInfo>();
	boolean scanning = false;
	float unusedRatio = 0;
	float progress = 0;

	ArrayList<StorageNode> volumes;

	Context context;

	public TestDisk() {
	}

	public TestDisk(Context context) {

		setNeedsFix(true);
		this.disableAutoRun();
		this.context = context;
		setName("Storage");
	}

	@Override
	protected final void check(Context context) {
		// Starts at OK; each later test can only raise it to a notification, never back.
		this.setResult(TestResult.TestResultOK);
		long total = 0;
		long free = 0;

		entries.clear();
		StorageInfo d = new StorageInfo(this);

		File dataDir = Environment.getDataDirectory();
		d.name = dataDir.getName();
		d.path = dataDir.getName();

		StatFs stats = new StatFs(dataDir.getPath());
		// blockSize is a long, so the block-count products are computed in 64 bits and do not wrap
		// on large volumes.
		long blockSize = stats.getBlockSize();
		d.freeBytes = stats.getAvailableBlocks() * blockSize;
		d.size = stats.getBlockCount() * blockSize;
		d.label = "NI";

		// Example: 2,000,000 free of 25,000,000 blocks gives 0.08, below 0.1, so a notification. A
		// zero-size volume gives NaN here, which fails the comparison and raises nothing.
		double percentFree = ((double) (d.freeBytes)) / d.size;
		total += d.size;
		free += d.freeBytes;
		entries.add(d);
		AppLogger.debug("Disk: " + dataDir.getPath() + " size: " + d.size + " free: " + d.freeBytes + " percent: " + percentFree);

		if (percentFree < 0.1)
			this.setResult(TestResult.TestResultNotification);// Disk Almost Full

		// first check if the external storage is mounted
		String state = Environment.getExternalStorageState();

		// Read-only media still count; the secondary storage is only tried when this primary
		// external storage is mounted.
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			d = new StorageInfo(this);

			dataDir = Environment.getExternalStorageDirectory();
			d.name = dataDir.getName();
			d.path = "Storage " + dataDir;

			stats = new StatFs(dataDir.getPath());
			blockSize = stats.getBlockSize();
			d.freeBytes = stats.getAvailableBlocks() * blockSize;
			d.size = stats.getBlockCount() * blockSize;
			d.label = "NM";

			percentFree = ((double) (d.freeBytes)) / d.size;
			total += d.size;
			free += d.freeBytes;
			entries.add(d);
			AppLogger.debug("Disk: " + dataDir.getPath() + " size: " + d.size + " free: " + d.freeBytes + " percent: " + percentFree);

			if (percentFree < 0.1)
				this.setResult(TestResult.TestResultNotification);// Disk Almost Full

			// secondary SD Card
			try {
				d = new StorageInfo(this);
				// With SECONDARY_STORAGE unset the getenv result is null and the File constructor
				// throws, which the catch below turns into skipping this entry.
				dataDir = new File(System.getenv("SECONDARY_STORAGE"));
				d.name = dataDir.getName();
				d.path = "Storage " + dataDir;

				stats = new StatFs(dataDir.getPath());
				blockSize = stats.getBlockSize();
				d.freeBytes = stats.getAvailableBlocks() * blockSize;
				d.size = stats.getBlockCount() * blockSize;

				d.label = "NM";

				percentFree = ((double) (d.freeBytes)) / d.size;
				total += d.size;
				free += d.freeBytes;
				entries.add(d);
				AppLogger.debug("Disk: " + dataDir.getPath() + " size: " + d.size + " free: " + d.freeBytes + " percent: " + percentFree);

				if (percentFree < 0.1)
					this.setResult(TestResult.TestResultNotification);// Disk Almost Full

			} catch (Exception eekk) {
				// ignore any secondary storage failures
			}

		}

		AppLogger.debug("total size: " + total + " total free: " + free);
		// An absolute floor on the free space summed over all measured entries: for example 60 MB
		// internal plus 30 MB external is 90 MB, under 100,000,000 bytes, so a notification even
		// when each ratio is above 10%.
		if (free < 100000000)
			this.setResult(TestResult.TestResultNotification);// Disk Almost Full
	}

	@Override
	public final void cleanup(Context context) {
		try {
			final Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ex) {

			AppLogger.warnWithCause("manualAction", ex);
		}
	}

	@Override
	public final void appendToReport(XmlWriter report) {
		report.startTag(ReportKeys.deviceInfoResultKey);
		report.writeTextElement(ReportKeys.dinfoIdKey, ReportKeys.disksKey);
		writeResult(report);
        report.startTag(ReportKeys.dinfoDetailsKey);
		report.startTag(ReportKeys.disksKey);

		for (StorageInfo s : entries) {
			report.startTag(ReportKeys.diskKey);
			report.writeTextElement(ReportKeys.diskNameKey, s.name);
			// Integer division to KiB, so 4,096,000 bytes is written as 4000 and any remainder is
			// dropped.
			report.writeLongElement(ReportKeys.diskSizeKey, s.size / 1024);
			report.writeLongElement(ReportKeys.diskFreeKey, s.freeBytes / 1024);
			report.writeTextElement(ReportKeys.attrKey, s.label);
			report.endTag(ReportKeys.diskKey);
		}

		report.endTag(ReportKeys.disksKey);
        report.endTag(ReportKeys.dinfoDetailsKey);
		report.endTag(ReportKeys.deviceInfoResultKey);

	}

	@Override
	protected final void fix(Context context) {

	}

	/**
	 * Returns the live list, which the next check clears and refills.
	 */
	public final ArrayList<StorageInfo> getEntries() {
		return entries;
	}

	@Override
	protected final String getDetails() {
		return ReportKeys.disksKey;
	}

	public final void startScan(String downloadsLabel, String cacheLabel) {
		// Set before the thread starts so isScanning reports true as soon as this call returns.
		scanning = true;
		DiskScanThread scanThread = new DiskScanThread(this, cacheLabel, downloadsLabel);
		scanThread.start();
	}

	public final ArrayList<StorageNode> getVolumes() {
		return volumes;
	}

	public final boolean isScanning() {
		return scanning;
	}

	public final float getProgress() {
		return progress;
	}

	public final void cleanVolumes(ArrayList<StorageNode> volumes) {
		if (null == volumes)
			return;
		// Children are visited recursively even when their parent is not visible.
		for (final StorageNode volume : volumes) {
			if (volume.visible) {
				try {
					switch (volume.category) {
					case DiskCategory.ROOT:
						final PackageManager pm = context.getPackageManager();
						final Method[] methods = pm.getClass().getDeclaredMethods();
						for (final Method m : methods) {
							// Every declared method named freeStorage is tried, first with a size
							// and a null callback and, if that throws, with a leading null
							// argument as well.
							if (m.getName().equals("freeStorage")) {
								try {
									m.invoke(pm, Long.MAX_VALUE, null);
								} catch (final Exception e) {
									try {
										// try the three-argument variant
										m.invoke(pm, null, Long.MAX_VALUE, null);

									} catch (Exception ex) {

										AppLogger.error(e.getMessage());
									}
								}
							}
						}
						break;
					default:
						// For non-root volumes the node's file is deleted; File.delete removes a
						// directory only when it is empty.
						volume.file.delete();
						break;
					}
				} catch (Exception e) {
					// A failure on one volume is logged and the loop goes on to the next.
					AppLogger.errorWithCause(e.getMessage(), e);
				}
			}
			if (null != volume.children)
				cleanVolumes(volume.children);
		}
	}

	// requests the size of the next package; when none is left, totals and sorts the scanned volumes
	static void scanNextPackage(TestDisk disk, ListIterator iterator) {
		if (iterator.hasNext()) {
			try {
				final PackageManager pm = disk.context.getPackageManager();
				final Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				final ApplicationInfo info = (ApplicationInfo) iterator.next();
				// The call only issues the request; the observer receives the same disk and
				// iterator so the walk can continue from its callback.
				getPackageSizeInfo.invoke(pm, info.packageName, new CacheSizeObserver(disk, pm, info, iterator));
			} catch (Exception e) {
				e.printStackTrace();
				// No callback will come, so the scan ends here.
				disk.scanning = false;
			}
			return;
		}

		try {
			// The first volume is treated as the root and its children's sizes are added to its
			// own; for children of 300 and 200 the root grows by 500. An empty or null volume list
			// throws and is ignored.
			StorageNode root = disk.volumes.get(0);
			if (null != root.children) {
				for (int i = 0; i < root.children.size(); i++) {
					StorageNode child = root.children.get(i);
					root.size += child.size;
				}
			}
		} catch (Exception e) {
		}

		for (StorageNode volume : disk.volumes) {
			if (null != volume.children && volume.children.size() > 0)
				Collections.sort(volume.children, new StorageSizeComparator(disk));
		}
		// Clearing scanning last tells pollers the volumes are complete and sorted.
		disk.scanning = false;
		// Reset so the next scan's progress starts from zero.
		disk.progress = 0;
	}
}
