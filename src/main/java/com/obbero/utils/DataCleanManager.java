/*
 * Measures and clears the app's internal and external cache directories, and formats their
 * combined size for display.
 */
package com.obbero.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {

	// 缓存大小（内部缓存 + 外部缓存）
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	// 清除缓存
	public static void clearAllCache(Context context) {
		FilesUtils.delete(context.getCacheDir(), false);
		FilesUtils.delete(context.getExternalCacheDir(), false);
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		// listFiles returns null for a plain file, so the recursion stops there and counts that
		// file's length.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	// 格式化大小，如 1.2MB，空为 0K
	private static String getFormatSize(double size) {
		// Each unit step divides by 1024 and stops at the first value below 1. For example,
		// 1572864 bytes is 1536 KB, then 1.5 MB, giving "1.5MB".
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return format(kb) + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return format(mb) + "MB";
		}
		return format(gb) + "GB";
	}

	private static String format(double value) {
		return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
