/*
 * Builds a plain-text device report and returns it as bytes. Each fact is written as a line into
 * an in-memory PrintStream: build properties, the package name, heap usage, system and per-process
 * memory, internal storage space, display details, and finally the throwable's stack trace. The
 * handle and the throwable may be null. Sections that need the context are then skipped or print
 * "No Information", and a null throwable adds no trace. An exception during collection is caught,
 * so the lines written before it are still returned.
 */
package com.navercorp.nelo2.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.navercorp.nelo2.android.util.DisplayUtil;
import com.navercorp.nelo2.android.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

class DeviceInfo {
	/**
	 * PrintStream is created without a charset, so the bytes use the platform default encoding.
	 */
	public static byte[] getDeviceInformationString(NeloHandle handle, Throwable ex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(baos);
		try {
			printStream.println("Product: " + Build.PRODUCT);
			printStream.println("CPU_ABI: " + Build.CPU_ABI);

			printStream.println("TAGS: " + Build.TAGS);
			printStream.println("VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE);
			printStream.println("MODEL: " + Build.MODEL);
			printStream.println("SDK: " + Build.VERSION.SDK_INT);
			printStream.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);
			printStream.println("DEVICE: " + Build.DEVICE);
			printStream.println("DISPLAY: " + Build.DISPLAY);
			printStream.println("BRAND: " + Build.BRAND);
			printStream.println("BOARD: " + Build.BOARD);
			printStream.println("FINGERPRINT: " + Build.FINGERPRINT);
			if (handle != null) {
				if (handle.androidContext != null && StringUtils.isNotEmpty(handle.androidContext.getPackageName())) {
					printStream.println("PACKAGE: " + handle.androidContext.getPackageName());
				}
			}
			printStream.println("ID: " + Build.ID);
			printStream.println("MANUFACTURER: " + Build.MANUFACTURER);
			printStream.println("USER: " + Build.USER);

			Runtime runtime = Runtime.getRuntime();
			// Runtime reports bytes, which are divided down to kB and cast to int. Example: total
			// 8,388,608 and free 2,097,152 give total 8192, free 2048, used 6144. Used is computed
			// from the rounded values.
			int total = (int) (runtime.totalMemory() / 1024);
			int free = (int) (runtime.freeMemory() / 1024);
			int used = total - free;
			printStream.println("[Runtime memory] total: " + total + "kB, used: " + used + "kB, free: " + free + "kB");
			if (handle != null && handle.androidContext != null) {
				ActivityManager am = (ActivityManager) handle.androidContext.getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(memoryInfo);
					// availMem is in bytes and is converted to kB the same way.
					printStream.println("[MemoryInfo] availMem: " + (int) (memoryInfo.availMem / 1024) + "kB, lowMemory: "
							+ memoryInfo.lowMemory);

				} else {
					printStream.println("[MemoryInfo] No Information");
				}
			} else {
				printStream.println("[MemoryInfo] No Information");
			}
			Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
			android.os.Debug.getMemoryInfo(debugMemoryInfo);
			// Debug.MemoryInfo fields are already in kB, so they are printed unchanged.
			printStream.println("[Debug.MemoryInfo] dalvikPss: " + debugMemoryInfo.dalvikPss + "kB, "
					+ "dalvikPrivateDirty: " + debugMemoryInfo.dalvikPrivateDirty + "kB, " + "dalvikSharedDirty: "
					+ debugMemoryInfo.dalvikSharedDirty + "kB, " + "nativePss: " + debugMemoryInfo.nativePss + "kB, "
					+ "nativePrivateDirty: " + debugMemoryInfo.nativePrivateDirty + "kB, " + "nativeSharedDirty: "
					+ debugMemoryInfo.nativeSharedDirty + "kB, " + "otherPss: " + debugMemoryInfo.otherPss + "kB, "
					+ "otherPrivateDirty: " + debugMemoryInfo.otherPrivateDirty + "kB, " + "otherSharedDirty: "
					+ debugMemoryInfo.otherSharedDirty + "kB");

			getDiskSpaceInfo("Internal Disk", printStream, Environment.getDataDirectory());
			if (handle != null) {
				if (handle.androidContext != null) {
					printStream.print("[Display] " + DisplayUtil.collectDisplays(handle.androidContext));
				}
			}
			if (ex != null) {
				// The stack trace is appended last, after all the device lines.
				ex.printStackTrace(printStream);
			}
		} catch (Exception e) {
			String msg = "[DeviceInfo] getDeviceInformationString error occur : " + e.getMessage();
		}
		// Also runs after a caught failure, so a partial report is returned rather than nothing.
		printStream.close();
		return baos.toByteArray();
	}

	/**
	 * Reports the size of the filesystem holding the given directory in kB. Block counts are
	 * multiplied as longs before dividing. Example: block size 4096, 1000 blocks, 250 available
	 * give total 4000, used 3000, free 1000 kB.
	 */
	private static void getDiskSpaceInfo(String desc, PrintStream printStream, File file) {
		try {
			if (file != null) {
				StatFs stat = new StatFs(file.getPath());

				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				long availableBlocks = stat.getAvailableBlocks();
				long totalDisk = ((blockSize * totalBlocks) / (long) 1024);
				long usedDisk = ((blockSize * (totalBlocks - availableBlocks)) / (long) 1024);
				long freeDisk = ((availableBlocks * blockSize) / (long) 1024);
				printStream.println("[DiskInfo." + desc + "] total: " + totalDisk + "kB, used: " + usedDisk + "kB, free: "
						+ freeDisk + "kB");
			} else {
				// A null directory prints a placeholder line instead of querying StatFs.
				printStream.println("[DiskInfo." + desc + "] No information");
			}
		} catch (Exception e) {
			// Any StatFs failure, such as an unreadable path, still produces a line for this
			// section, so the report keeps one disk entry.
			printStream.println("[DiskInfo] " + desc + " No information");
		}
	}
}
