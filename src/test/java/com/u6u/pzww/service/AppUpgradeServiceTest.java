/*
 * Robolectric tests of AppUpgradeService: the app is given a download URL, the service is created,
 * and the test waits for the Intent that hands the finished file to the installer. The first
 * download comes from the version check's own URL. The others come from a loopback HttpServer the
 * test starts, where a CountDownLatch can hold the body halfway so the cancel button is pressed
 * during the download. settle and installer wait for the download's thread and then run what it
 * posted to the main looper. Progress is checked on the RemoteViews of the notification posted
 * when the service is created.
 */
package com.u6u.pzww.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.R;
import com.u6u.pzww.TestBackend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** AppUpgradeService downloads the offered APK, shows its progress, can be cancelled, and installs it once. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {
	private final PzwwApplication app = (PzwwApplication) RuntimeEnvironment.getApplication();
	private HttpServer server = null;
	/**
	 * The shadow of the app's NotificationManager shows what the service posts and removes.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Lets the download run until the service hands a file to the installer, then checks it does so once. */
	private Intent installer() {
		// A one-element array lets the lambda keep the Intent it took. After settling, a second
		// started Intent would mean the installer was asked twice.
		Intent[] started = new Intent[1];
		TestBackend.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		return started[0];
	}

	/** Gives the download's thread time to end and runs what it posted. */
	private static void settle() {
		try {
			// A fixed 300 ms wait gives the download thread time to end. idleFor then runs tasks
			// posted to the main looper, including ones delayed by up to one second.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void downloadsTheOfferedApkShowsProgressAndHandsItToTheInstaller() {
		TestBackend.get();
		app.setDownloadUrl(SystemService.getSingleton().getVersion().data.laseUrl);
		AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class).create().get();
		// The notification is posted as soon as the service is created, before any bytes arrive.
		Notification notification = notifications.getAllNotifications().get(0);

		Intent install = installer();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must have exactly the size the version's APK was served with.
		assertEquals(262144, new File(install.getData().getPath()).length());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		// The finished download removes its notification.
		assertEquals(0, notifications.size());
		// Applying the notification's RemoteViews gives real views, so the last progress text can
		// be read.
		TextView progress = notification.contentView.apply(app, null).findViewById(R.id.content_view_text);
		assertTrue(progress.getText().toString(), progress.getText().toString().matches("拼着玩apk正在下载\\.\\.\\.  \\d+%"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aLastChunkBelowTheProgressStepInstallsOnce() throws IOException {
		// 300000 bytes in 4 KB reads: the last read moves the progress by less than 5 %
		TestBackend.get();
		// 300000 bytes are served, in two halves of 150000 bytes each.
		app.setDownloadUrl(serve(300000, null));
		Robolectric.buildService(AppUpgradeService.class).create();
		assertEquals(300000, new File(installer().getData().getPath()).length());
	}

	@Test
	public void theCancelButtonStopsADownloadHalfway() throws IOException {
		TestBackend.get();
		// The gate holds the server after the first 100000 bytes, so the download is halfway when
		// the cancel button is pressed.
		CountDownLatch gate = new CountDownLatch(1);
		app.setDownloadUrl(serve(200000, gate));
		AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class).create().get();
		Notification notification = notifications.getAllNotifications().get(0);
		TestBackend.until(() -> ((TextView) notification.contentView.apply(app, null).findViewById(R.id.content_view_text))
				.getText().toString().matches("拼着玩apk正在下载\\.\\.\\.  \\d+%"));
		notification.contentView.apply(app, null).findViewById(R.id.cancel_download_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The gate is released only after the cancel, so the server's handler can finish writing
		// and return.
		gate.countDown();
		settle();
		// A cancelled download removes its notification, stops the service, and neither starts the
		// installer nor shows a toast.
		assertEquals(0, notifications.size());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Serves size zero bytes from a server of the test's own (loopback, so not through the proxy); with a gate, waits for it halfway. */
	private String serve(int size, CountDownLatch gate) throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The full length is declared up front. size / 2 and size - size / 2 together always
			// add up to size, even when size is odd.
			exchange.sendResponseHeaders(200, size);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[size / 2]);
				out.flush();
				if (gate != null) {
					// The wait ends after 10 seconds at most. Its result is not checked, so the
					// second half is written either way.
					gate.await(10, TimeUnit.SECONDS);
				}
				out.write(new byte[size - size / 2]);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		server.start();
		// The context is registered at "/", so any path is served. Pzww.apk only gives the URL a
		// file name.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/Pzww.apk";
	}

	@After
	public void stopServer() {
		// Only the tests that called serve have a server to stop.
		if (server != null) {
			server.stop(0);
		}
	}
}
