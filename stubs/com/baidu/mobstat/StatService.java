package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu Mobile Statistics, for local runs and tests: nothing is counted or sent, so it has no effect.
 */
public class StatService {

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void setDebugOn(boolean debugOn) {
	}
}
