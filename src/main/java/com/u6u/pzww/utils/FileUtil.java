/*
 * Writes a Bitmap to a path as JPEG after creating the parent directories, and reports success as
 * a boolean instead of throwing.
 */
package com.u6u.pzww.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 把图片以JPEG格式写入文件
	 * @return 是否写入成功
	 */
	public static boolean writeImage(Bitmap bitmap, String destPath, int quality) {
		File file = new File(destPath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The result is compress's own answer, so false can come back without any exception;
			// the finally block closes the stream either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			ImageUtils.close(out);
		}
	}
}
