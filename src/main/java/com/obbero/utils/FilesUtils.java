/*
 * Locates the app folder on external storage, creating it on demand, and deletes folder contents
 * recursively.
 */
package com.obbero.utils;

import android.os.Environment;

import java.io.File;

public class FilesUtils {

	// 应用文件夹（头像等），不存在时创建
	public static String getPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "nanzhang");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	// 清空应用文件夹
	public static void deleteDir() {
		delete(new File(getPath()), false);
	}

	// 删除文件夹内容，self为true时连同自身；null 时什么也不做
	static void delete(File file, boolean self) {
		if (file == null) {
			return;
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are always removed with self true, so nested folders go too, while the
				// top folder stays when self is false.
				delete(f, true);
			}
		}
		if (self) {
			file.delete();
		}
	}
}
