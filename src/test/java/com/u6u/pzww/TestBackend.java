package com.u6u.pzww;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.u6u.pzww.service.MyService;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Test helper, the host's part: starts the replacement of the app's backend (stubs/backend) once
 * and points the app's HttpURLConnection requests at it through the JVM's HTTP proxy properties.
 */
public final class TestBackend {
	private static Backend backend;
	private static final AtomicInteger users = new AtomicInteger();
	private static long lastTap;

	private TestBackend() {
	}

	/** The running replacement (e.g. for lastCode(tel)); started on a free port at the first call. */
	public static synchronized Backend get() {
		// Robolectric's ActivityThread can't answer the SDK-sandbox check that LocalActivityManager
		// (MainActivity's tabs) meets on SDK 35, so that flag is off in this host.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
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

	/** Registers a new user on the replacement and stores its login as LoginActivity does; returns the phone. */
	public static String loggedIn() {
		get();
		String tel = "1390000" + String.format("%04d", users.incrementAndGet());
		MyService service = MyService.getSingleton();
		service.getVerifyCode(tel);
		service.register(tel, backend.lastCode(tel), "secret1");
		service.saveLoginInfo(RuntimeEnvironment.getApplication(), service.login(tel, "secret1").data);
		return tel;
	}

	/** A tap a second after the previous one: the screens drop quicker taps by the wall clock. */
	public static void tap(View view) {
		try {
			Thread.sleep(Math.max(0, lastTap + 1001 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		view.performClick();
		lastTap = System.currentTimeMillis();
	}

	/** Lets background tasks run and the main looper idle until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("condition not reached in 10 s");
	}
}
