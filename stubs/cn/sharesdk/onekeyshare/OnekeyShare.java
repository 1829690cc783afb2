package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * Stand-in for ShareSDK's one-key share panel, for local runs and tests: there are no share platforms
 * here, so it shows nothing and shares nothing.
 */
public class OnekeyShare {

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void show(Context context) {
	}
}
