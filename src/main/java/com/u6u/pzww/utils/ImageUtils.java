/*
 * Image helpers for the camera, decoding, copying and compressing. takePhoto starts the camera
 * with a file named after the current time and returns that path. compressImage decodes such a
 * file with power-of-two sampling, scales it down to MAX_SIDE and rewrites it as JPEG through
 * FileUtil. ThumbLoader reuses decodeUriAsBitmap and scaleDown, and FileUtil shares close for
 * quiet stream cleanup.
 */
package com.u6u.pzww.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.u6u.pzww.PzwwApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：拍照、解码、复制和压缩
 */
public class ImageUtils {
	/** 压缩与解码后图片的最长边（像素） */
	private static final int MAX_SIDE = 1024;

	/**
	 * 调用相机拍照，照片保存到项目目录，结果以请求码10003返回
	 * @return 照片文件的路径
	 */
	public static String takePhoto(Activity activity) {
		File file = new File(((PzwwApplication) activity.getApplication()).getProjectPath(),
				System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 10003);
		// The path is returned at once. The photo is only written once the camera activity
		// finishes and returns a result for request code 10003.
		return file.getAbsolutePath();
	}

	/**
	 * 按文件路径解码图片，缩小到最长边不超过MAX_SIDE，失败时返回null
	 */
	public static Bitmap decodeUriAsBitmap(String path) {
		return decodeUriAsBitmap(path, MAX_SIDE);
	}

	/**
	 * 按文件路径解码图片，按2的倍数采样到最长边不超过maxSide，失败时返回null
	 */
	static Bitmap decodeUriAsBitmap(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size until the longest side fits. For example, 3000 px with maxSide
		// 1024 goes 3000/1 = 3000, then 3000/2 = 1500, then 3000/4 = 750, so inSampleSize becomes
		// 4. If the bounds could not be read, side is -1, the loop stops at 1, and the second
		// decodeFile returns null.
		while (side / options.inSampleSize > maxSide) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 复制文件
	 * @return 是否复制成功
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dest);
			// Copies in 8 KB chunks until read returns -1 at end of file.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even when opening one of them failed, because close skips
			// null.
			close(in);
			close(out);
		}
	}

	/**
	 * 上传前压缩图片：缩小后以JPEG重新写入原文件
	 */
	public static boolean compressImage(String path) {
		Bitmap bitmap = decodeUriAsBitmap(path);
		if (bitmap == null) {
			return false;
		}
		// After decoding at MAX_SIDE the bitmap usually fits already, so scaleDown returns it
		// unchanged. The result overwrites the source file at JPEG quality 80.
		return FileUtil.writeImage(scaleDown(bitmap, MAX_SIDE), path, 80);
	}

	/**
	 * 等比缩小到最长边不超过maxSide
	 */
	static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= maxSide) {
			return bitmap;
		}
		// Both sides are scaled by maxSide/side in integer math. For example, 1600x1200 with
		// maxSide 1024 becomes 1600*1024/1600 = 1024 by 1200*1024/1600 = 768. Passing true
		// requests filtered scaling.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side,
				bitmap.getHeight() * maxSide / side, true);
	}

	/**
	 * 远程图片的缩略图地址；服务器没有单独的缩略图规则，原样返回
	 */
	public static String parseThumbnailUrl(String url) {
		return url;
	}

	/**
	 * Closes quietly: null is ignored and an IOException is only printed, so cleanup in finally
	 * blocks never throws.
	 */
	static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
