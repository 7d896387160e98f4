/*
 * Measures a directory tree in bytes and formats the total for display, and empties the app's
 * internal cache directory. getCacheSize passes getFolderSize's byte count to getFormatSize.
 */
package com.raldafen.customui.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小统计与清理
 */
public class XSYDataCleanManager {

	/**
	 * 文件夹（含子文件夹）的总大小，格式化为 B/KB/MB/GB
	 */
	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	/**
	 * 清除本应用内部缓存目录下的内容
	 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private static long getFolderSize(File file) throws Exception {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * Children are deleted first, so each subdirectory is already empty when delete() is called on
	 * it. The directory passed in is kept. A null listing, as for a plain file, ends the
	 * recursion.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File child : files) {
			deleteContents(child);
			child.delete();
		}
	}

	private static String getFormatSize(long size) {
		if (size == 0) {
			return "0 KB";
		}
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		// Division stops at GB, so anything larger is still shown in GB.
		while (value >= 1024 && unit < units.length - 1) {
			value = value / 1024;
			unit++;
		}
		// For example, 1536 bytes gives 1.5, shown as "1.5 KB". stripTrailingZeros turns 1048576
		// bytes into "1 MB" rather than "1.0 MB", and toPlainString keeps 10 from printing as
		// "1E+1".
		BigDecimal result = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
		return result.toPlainString() + " " + units[unit];
	}
}
