package com.u6u.pzww;

import java.io.IOException;

import backend.Backend;

/**
 * Test helper: starts the replacement of the app's backend (stubs/backend) once and points the
 * app's HttpURLConnection requests at it through the JVM's HTTP proxy properties.
 */
public final class TestBackend {
	private static Backend backend;

	private TestBackend() {
	}

	/** The running replacement (e.g. for lastCode(tel)); started on a free port at the first call. */
	public static synchronized Backend get() {
		if (backend == null) {
			try {
				backend = Backend.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
		return backend;
	}
}
