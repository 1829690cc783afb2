/*
 * Wraps android.util.Log at the debug, verbose and error levels behind a BuildConfig.DEBUG check,
 * so release builds write nothing through these methods.
 */
package com.u6u.pzww.utils;

import android.util.Log;

import com.u6u.pzww.BuildConfig;

/**
 * 日志工具，只在调试版本输出；tag或msg为null时输出"null"
 */
public class LogUtils {

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
	}
}
