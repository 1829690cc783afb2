package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's request, for local runs and tests.
 * Only the interval matters to the stand-in device: it reports a fix that often until updates are removed.
 * The request level and the cache flag change nothing: the stand-in reports no names and keeps no cache.
 */
public class TencentLocationRequest {

	long interval = 10000;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		return this;
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		return this;
	}
}
