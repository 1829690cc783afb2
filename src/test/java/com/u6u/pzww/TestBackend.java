package com.u6u.pzww;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.u6u.pzww.http.HttpTool;
import com.u6u.pzww.service.MyService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Test helper, the host's part: starts the replacement of the app's backend (stubs/backend) once
 * and points the app's HttpURLConnection requests at it through the JVM's proxy properties, trusting
 * its certificate.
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
		// Set on every call, before the started check, so it applies even when the backend already
		// runs.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		if (backend == null) {
			try {
				// Started once and kept in a static field, so later tests reuse the same port and
				// data.
				backend = Backend.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			for (String scheme : new String[] { "http", "https" }) {
				// Both schemes go to the local proxy, so a request to any host, e.g.
				// api.travel-app.example, reaches the replacement.
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", String.valueOf(backend.port()));
			}
			// Only connections opened after this use the replacement's trust.
			HttpsURLConnection.setDefaultSSLSocketFactory(backend.tls().getSocketFactory());
		}
		return backend;
	}

	/** Registers a new user on the replacement and stores its login as LoginActivity does; returns the phone. */
	public static String loggedIn() {
		get();
		// The first user is 13900000001. %04d only pads, so the number grows a digit past 9999
		// users.
		String tel = "1390000" + String.format("%04d", users.incrementAndGet());
		MyService service = MyService.getSingleton();
		service.getVerifyCode(tel);
		service.register(tel, backend.lastCode(tel), "secret1");
		// The login's data is saved as the app saves it, so screens opened afterwards see a
		// logged-in user.
		service.saveLoginInfo(RuntimeEnvironment.getApplication(), service.login(tel, "secret1").data);
		return tel;
	}

	/** A tap a second after the previous one: the screens drop quicker taps by the wall clock. */
	public static void tap(View view) {
		try {
			// Waits until 1001 ms after the previous tap. For example, with the last tap at 5000
			// and now at 5400, the sleep is 601 ms. Math.max gives 0 once that moment has passed,
			// and the first tap (lastTap 0) never waits.
			Thread.sleep(Math.max(0, lastTap + 1001 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		view.performClick();
		// The time is taken after the click, so a slow click handler does not shorten the next
		// gap.
		lastTap = System.currentTimeMillis();
	}

	/** Lets background tasks run and the main looper idle until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) {
		// Up to 200 rounds of 50 ms of looper time plus 50 ms of real sleep, about 10 s of wall
		// clock. The condition is checked after each idle.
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

	/** Waits until the latest toast says expected. */
	public static void toast(String expected) {
		until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The message of the latest alert (CustomAlertDialog), once one shows. */
	public static String alertText() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.alert_dialog_content);
	}

	/** Turns the device's network off, or on as a connected mobile network. */
	public static void network(boolean on) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent of the screen the activity started last, checking its class. */
	public static Intent next(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list of the filter popup on top, or null. */
	public static ListView popup() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The last window view is the topmost one. If it holds no such list, findViewById gives
		// null.
		return windows.isEmpty() ? null : windows.get(windows.size() - 1).findViewById(R.id.filter_hotel_condition_list_view);
	}

	/** Taps a row of a list or grid, with the row's view. */
	public static void pick(AdapterView<?> list, int position) {
		// The row view is built fresh with no recycled view, and its id is passed as the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Registers tel as the share link's invite page does: with the inviter's uid. */
	public static void registerInvited(String tel, int inviterUid) {
		new InvitePage().register(tel, inviterUid);
	}

	/**
	 * A bare HttpTool subclass, used to post the invite page's fields straight to the registration
	 * endpoint.
	 */
	private static class InvitePage extends HttpTool {
		void register(String tel, int inviterUid) {
			MyService.getSingleton().getVerifyCode(tel);
			// The uid field carries the inviter. The code is the one the replacement sent to tel.
			doPost("http://api.travel-app.example/my/setRegister/", Arrays.asList(new BasicNameValuePair("tel", tel),
					new BasicNameValuePair("coder", get().lastCode(tel)), new BasicNameValuePair("pwd", "secret1"),
					new BasicNameValuePair("uid", String.valueOf(inviterUid))));
		}
	}
}
