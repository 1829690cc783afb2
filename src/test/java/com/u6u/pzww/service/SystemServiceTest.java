/*
 * Asks SystemService for the version, checks that it offers a newer version name than the
 * installed one, then downloads the offered APK with UpgradeHttpTool into a temporary file. The
 * progress callback's last total and downloaded byte counts must both equal the file's length.
 */
package com.u6u.pzww.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.u6u.pzww.PzwwApplication;
import com.u6u.pzww.TestBackend;
import com.u6u.pzww.http.UpgradeHttpTool;
import com.u6u.pzww.service.response.GetVersionResult;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {

	@Test
	public void versionCheckOffersANewerApkThatDownloads() throws Exception {
		TestBackend.get();
		GetVersionResult result = SystemService.getSingleton().getVersion();
		assertEquals(1, result.status);
		PzwwApplication app = (PzwwApplication) RuntimeEnvironment.getApplication();
		assertTrue(result.data.lastVersionName > app.getLocalVersion());

		File apk = File.createTempFile("Pzww", ".apk");
		long[] progress = new long[2];
		// The callback keeps only its latest call, so after the download both values must have
		// reached the file's full length.
		assertTrue(new UpgradeHttpTool().upgrade(result.data.laseUrl, apk.getPath(), (total, download) -> {
			progress[0] = total;
			progress[1] = download;
		}));
		assertTrue(apk.length() > 0);
		assertEquals(apk.length(), progress[0]);
		assertEquals(apk.length(), progress[1]);
	}
}
