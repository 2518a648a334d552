/*
 * Downloads a bitmap over HTTP, and saves a bitmap as img.png in the app folder.
 */
package com.obbero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageCache {

	// 下载网络图片（需在子线程调用）
	public static Bitmap returnBitMap(String url) {
		try {
			// Blocking network call. Any failure, including a connect timeout after 5000 ms, is
			// caught and yields null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 保存为 img.png，失败返回null
	public static File saveBitmapFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Uses the same img.png path that DialogPhoto writes, replacing whatever image is stored
		// there.
		File file = new File(FilesUtils.getPath() + "/img.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
