package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, for local runs and tests: there are no share platforms here, so it has no effect.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
