/*
 * Loads small thumbnails for list rows. loadBitmap answers from a shared memory cache when it can;
 * otherwise it decodes on a three-thread pool and posts the result back to the main thread through
 * the listener. The cache and the pool are static, so every instance shares them. Decoding goes
 * through ImageUtils at twice the thumbnail side and then scales down to THUMB_SIDE.
 */
package com.u6u.pzww.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缩略图加载器：在线程池中解码小图并缓存，回调在UI线程执行
 */
public class ThumbLoader {
	/** 缩略图最长边（像素） */
	private static final int THUMB_SIDE = 200;
	/**
	 * The capacity is one sixteenth of the VM's maximum heap, and sizeOf measures each entry in
	 * bytes (row bytes times height), so the limit is a byte budget rather than an entry count.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	// 构造可能在后台线程中进行，所以绑定主线程的Looper
	private Handler handler = new Handler(Looper.getMainLooper());

	public ThumbLoader(Context context) {
	}

	/**
	 * 异步加载缩略图，在UI线程（列表的getView）中调用；图片按文件路径解码
	 */
	public void loadBitmap(PictureType type, final String path, final ThumbLoaderListener listener) {
		listener.onLoadStart();
		// A null path skips the cache lookup; decode then yields null, nothing is cached, and
		// onLoadFail is called.
		Bitmap cached = path == null ? null : cache.get(path);
		if (cached != null) {
			listener.onLoadSuccess(cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							listener.onLoadSuccess(bitmap);
						} else {
							listener.onLoadFail();
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String path) {
		// Sampling to at most 400 px keeps decoding cheap, and scaleDown then brings the longest
		// side to at most 200 px.
		Bitmap bitmap = ImageUtils.decodeUriAsBitmap(path, THUMB_SIDE * 2);
		return bitmap == null ? null : ImageUtils.scaleDown(bitmap, THUMB_SIDE);
	}

	public interface ThumbLoaderListener {
		void onLoadStart();

		void onLoadSuccess(Bitmap bitmap);

		void onLoadFail();
	}
}
